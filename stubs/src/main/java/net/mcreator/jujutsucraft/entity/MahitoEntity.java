// Stand-in for JujutsuCraft's mahito mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MahitoEntity extends JujutsuMobEntity {
    public MahitoEntity(EntityType<MahitoEntity> type, Level level) {
        super(type, level, "mahito");
    }
}
