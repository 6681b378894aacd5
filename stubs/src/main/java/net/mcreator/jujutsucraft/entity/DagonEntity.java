// Stand-in for JujutsuCraft's dagon mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DagonEntity extends JujutsuMobEntity {
    public DagonEntity(EntityType<DagonEntity> type, Level level) {
        super(type, level, "dagon2");
    }
}
