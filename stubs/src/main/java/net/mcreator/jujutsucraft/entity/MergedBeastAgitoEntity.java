// Stand-in for JujutsuCraft's merged_beast_agito mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MergedBeastAgitoEntity extends JujutsuMobEntity {
    public MergedBeastAgitoEntity(EntityType<MergedBeastAgitoEntity> type, Level level) {
        super(type, level, "merged_beast_agito");
    }
}
