// Stand-in for JujutsuCraft's nanami_kento mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NanamiKentoEntity extends JujutsuMobEntity {
    public NanamiKentoEntity(EntityType<NanamiKentoEntity> type, Level level) {
        super(type, level, "nanami_kento");
    }
}
