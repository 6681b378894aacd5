// Stand-in for JujutsuCraft's fushiguro_megumi mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FushiguroMegumiEntity extends JujutsuMobEntity {
    public FushiguroMegumiEntity(EntityType<FushiguroMegumiEntity> type, Level level) {
        super(type, level, "fushiguro_megumi");
    }
}
