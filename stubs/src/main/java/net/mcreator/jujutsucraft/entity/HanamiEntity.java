// Stand-in for JujutsuCraft's hanami mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HanamiEntity extends JujutsuMobEntity {
    public HanamiEntity(EntityType<HanamiEntity> type, Level level) {
        super(type, level, "hanami_skin");
    }
}
