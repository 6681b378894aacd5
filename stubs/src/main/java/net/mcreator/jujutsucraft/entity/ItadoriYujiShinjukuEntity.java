// Stand-in for JujutsuCraft's itadori_yuji_shinjuku mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItadoriYujiShinjukuEntity extends JujutsuMobEntity {
    public ItadoriYujiShinjukuEntity(EntityType<ItadoriYujiShinjukuEntity> type, Level level) {
        super(type, level, "itadori_yuji");
    }
}
