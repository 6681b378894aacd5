// Stand-in for JujutsuCraft's kechizu mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KechizuEntity extends JujutsuMobEntity {
    public KechizuEntity(EntityType<KechizuEntity> type, Level level) {
        super(type, level, "kechizu");
    }
}
