// Stand-in for JujutsuCraft's itadori_yuji_shibuya mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItadoriYujiShibuyaEntity extends JujutsuMobEntity {
    public ItadoriYujiShibuyaEntity(EntityType<ItadoriYujiShibuyaEntity> type, Level level) {
        super(type, level, "itadori_yuji");
    }
}
