// Stand-in for JujutsuCraft's uraume mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class UraumeEntity extends JujutsuMobEntity {
    public UraumeEntity(EntityType<UraumeEntity> type, Level level) {
        super(type, level, "uraume");
    }
}
