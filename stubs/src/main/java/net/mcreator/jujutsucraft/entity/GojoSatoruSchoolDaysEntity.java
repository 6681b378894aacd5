// Stand-in for JujutsuCraft's gojo_satoru_school_days mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GojoSatoruSchoolDaysEntity extends JujutsuMobEntity {
    public GojoSatoruSchoolDaysEntity(EntityType<GojoSatoruSchoolDaysEntity> type, Level level) {
        super(type, level, "gojo_satoru_school");
    }
}
