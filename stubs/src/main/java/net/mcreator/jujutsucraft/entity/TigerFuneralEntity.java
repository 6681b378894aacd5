// Stand-in for JujutsuCraft's tiger_funeral mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TigerFuneralEntity extends JujutsuMobEntity {
    public TigerFuneralEntity(EntityType<TigerFuneralEntity> type, Level level) {
        super(type, level, "tigerfuneral");
    }
}
