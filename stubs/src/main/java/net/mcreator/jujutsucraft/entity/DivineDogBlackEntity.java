// Stand-in for JujutsuCraft's divine_dog_black mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DivineDogBlackEntity extends JujutsuMobEntity {
    public DivineDogBlackEntity(EntityType<DivineDogBlackEntity> type, Level level) {
        super(type, level, "divine_dog_black");
    }
}
