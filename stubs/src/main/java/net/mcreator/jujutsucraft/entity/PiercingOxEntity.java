// Stand-in for JujutsuCraft's piercing_ox mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PiercingOxEntity extends JujutsuMobEntity {
    public PiercingOxEntity(EntityType<PiercingOxEntity> type, Level level) {
        super(type, level, "piercing_ox");
    }
}
