// Stand-in for JujutsuCraft's itadori_yuji mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItadoriYujiEntity extends JujutsuMobEntity {
    public ItadoriYujiEntity(EntityType<ItadoriYujiEntity> type, Level level) {
        super(type, level, "itadori_yuji");
    }
}
