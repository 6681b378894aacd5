// Stand-in for JujutsuCraft's fushiguro_toji mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FushiguroTojiEntity extends JujutsuMobEntity {
    public FushiguroTojiEntity(EntityType<FushiguroTojiEntity> type, Level level) {
        super(type, level, "fushiguro_toji");
    }
}
