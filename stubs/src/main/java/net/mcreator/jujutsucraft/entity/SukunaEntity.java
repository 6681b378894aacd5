// Stand-in for JujutsuCraft's sukuna mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SukunaEntity extends JujutsuMobEntity {
    public SukunaEntity(EntityType<SukunaEntity> type, Level level) {
        super(type, level, "sukuna");
    }
}
