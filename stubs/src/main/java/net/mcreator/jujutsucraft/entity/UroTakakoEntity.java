// Stand-in for JujutsuCraft's uro_takako mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class UroTakakoEntity extends JujutsuMobEntity {
    public UroTakakoEntity(EntityType<UroTakakoEntity> type, Level level) {
        super(type, level, "uro_takako");
    }
}
