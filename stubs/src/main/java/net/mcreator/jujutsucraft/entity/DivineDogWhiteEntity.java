// Stand-in for JujutsuCraft's divine_dog_white mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DivineDogWhiteEntity extends JujutsuMobEntity {
    public DivineDogWhiteEntity(EntityType<DivineDogWhiteEntity> type, Level level) {
        super(type, level, "divine_dog_white");
    }
}
