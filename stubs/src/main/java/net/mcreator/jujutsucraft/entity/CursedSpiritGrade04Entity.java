// Stand-in for JujutsuCraft's cursed_spirit_grade_04 mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade04Entity extends JujutsuMobEntity {
    public CursedSpiritGrade04Entity(EntityType<CursedSpiritGrade04Entity> type, Level level) {
        super(type, level, "kurourushi");
    }
}
