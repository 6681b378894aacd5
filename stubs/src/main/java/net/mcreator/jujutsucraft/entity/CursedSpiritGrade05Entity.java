// Stand-in for JujutsuCraft's cursed_spirit_grade_05 mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade05Entity extends JujutsuMobEntity {
    public CursedSpiritGrade05Entity(EntityType<CursedSpiritGrade05Entity> type, Level level) {
        super(type, level, "smallpox_deity");
    }
}
