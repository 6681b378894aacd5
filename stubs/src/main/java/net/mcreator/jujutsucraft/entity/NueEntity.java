// Stand-in for JujutsuCraft's nue mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NueEntity extends JujutsuMobEntity {
    public NueEntity(EntityType<NueEntity> type, Level level) {
        super(type, level, "nue");
    }
}
