// Stand-in for JujutsuCraft's cursed_spirit_grade_13 mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade13Entity extends JujutsuMobEntity {
    public CursedSpiritGrade13Entity(EntityType<CursedSpiritGrade13Entity> type, Level level) {
        super(type, level, "rainbow_dragon");
    }
}
