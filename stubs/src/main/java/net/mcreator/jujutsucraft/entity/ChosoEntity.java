// Stand-in for JujutsuCraft's choso mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChosoEntity extends JujutsuMobEntity {
    public ChosoEntity(EntityType<ChosoEntity> type, Level level) {
        super(type, level, "choso");
    }
}
