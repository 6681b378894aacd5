// Stand-in for JujutsuCraft's fushiguro_megumi_shibuya mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FushiguroMegumiShibuyaEntity extends JujutsuMobEntity {
    public FushiguroMegumiShibuyaEntity(EntityType<FushiguroMegumiShibuyaEntity> type, Level level) {
        super(type, level, "fushiguro_megumi");
    }
}
