// Stand-in for JujutsuCraft's great_serpent mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GreatSerpentEntity extends JujutsuMobEntity {
    public GreatSerpentEntity(EntityType<GreatSerpentEntity> type, Level level) {
        super(type, level, "great_serpent");
    }
}
