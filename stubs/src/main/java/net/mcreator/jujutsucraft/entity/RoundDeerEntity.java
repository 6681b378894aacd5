// Stand-in for JujutsuCraft's round_deer mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RoundDeerEntity extends JujutsuMobEntity {
    public RoundDeerEntity(EntityType<RoundDeerEntity> type, Level level) {
        super(type, level, "round_deer");
    }
}
