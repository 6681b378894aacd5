// Stand-in for JujutsuCraft's rika mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RikaEntity extends JujutsuMobEntity {
    public RikaEntity(EntityType<RikaEntity> type, Level level) {
        super(type, level, "rika");
    }
}
