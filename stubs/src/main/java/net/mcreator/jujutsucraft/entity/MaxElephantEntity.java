// Stand-in for JujutsuCraft's max_elephant mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MaxElephantEntity extends JujutsuMobEntity {
    public MaxElephantEntity(EntityType<MaxElephantEntity> type, Level level) {
        super(type, level, "max_elephant");
    }
}
