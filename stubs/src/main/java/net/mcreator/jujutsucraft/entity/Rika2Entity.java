// Stand-in for JujutsuCraft's rika_2 mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rika2Entity extends JujutsuMobEntity {
    public Rika2Entity(EntityType<Rika2Entity> type, Level level) {
        super(type, level, "rika2");
    }
}
