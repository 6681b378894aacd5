// Stand-in for JujutsuCraft's inumaki_toge mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class InumakiTogeEntity extends JujutsuMobEntity {
    public InumakiTogeEntity(EntityType<InumakiTogeEntity> type, Level level) {
        super(type, level, "inumaki_toge");
    }
}
