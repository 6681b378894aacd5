// Stand-in for JujutsuCraft's ryu mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RyuEntity extends JujutsuMobEntity {
    public RyuEntity(EntityType<RyuEntity> type, Level level) {
        super(type, level, "ryu");
    }
}
