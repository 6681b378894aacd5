// Stand-in for JujutsuCraft's gojo_satoru mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GojoSatoruEntity extends JujutsuMobEntity {
    public GojoSatoruEntity(EntityType<GojoSatoruEntity> type, Level level) {
        super(type, level, "gojo_satoru");
    }
}
