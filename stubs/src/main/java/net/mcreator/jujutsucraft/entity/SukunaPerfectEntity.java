// Stand-in for JujutsuCraft's sukuna_perfect mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SukunaPerfectEntity extends JujutsuMobEntity {
    public SukunaPerfectEntity(EntityType<SukunaPerfectEntity> type, Level level) {
        super(type, level, "sukuna_perfect");
    }
}
