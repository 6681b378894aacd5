// Stand-in for JujutsuCraft's sukuna_fushiguro mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SukunaFushiguroEntity extends JujutsuMobEntity {
    public SukunaFushiguroEntity(EntityType<SukunaFushiguroEntity> type, Level level) {
        super(type, level, "fushiguro_megumi_sukuna");
    }
}
