// Stand-in for JujutsuCraft's okkotsu_yuta mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OkkotsuYutaEntity extends JujutsuMobEntity {
    public OkkotsuYutaEntity(EntityType<OkkotsuYutaEntity> type, Level level) {
        super(type, level, "okkotsu_yuta");
    }
}
