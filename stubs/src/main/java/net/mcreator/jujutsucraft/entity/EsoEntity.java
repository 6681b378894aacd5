// Stand-in for JujutsuCraft's eso mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EsoEntity extends JujutsuMobEntity {
    public EsoEntity(EntityType<EsoEntity> type, Level level) {
        super(type, level, "eso");
    }
}
