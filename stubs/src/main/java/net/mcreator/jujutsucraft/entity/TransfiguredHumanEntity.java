// Stand-in for JujutsuCraft's transfigured_human mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TransfiguredHumanEntity extends JujutsuMobEntity {
    public TransfiguredHumanEntity(EntityType<TransfiguredHumanEntity> type, Level level) {
        super(type, level, "transfigured_human");
    }
}
