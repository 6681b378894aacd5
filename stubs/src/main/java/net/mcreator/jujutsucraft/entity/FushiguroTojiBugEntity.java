// Stand-in for JujutsuCraft's fushiguro_toji_bug mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FushiguroTojiBugEntity extends JujutsuMobEntity {
    public FushiguroTojiBugEntity(EntityType<FushiguroTojiBugEntity> type, Level level) {
        super(type, level, "fushiguro_toji_bug");
    }
}
