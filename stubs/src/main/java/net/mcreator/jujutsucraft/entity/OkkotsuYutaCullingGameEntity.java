// Stand-in for JujutsuCraft's okkotsu_yuta_culling_game mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OkkotsuYutaCullingGameEntity extends JujutsuMobEntity {
    public OkkotsuYutaCullingGameEntity(EntityType<OkkotsuYutaCullingGameEntity> type, Level level) {
        super(type, level, "okkotsu_yuta_culling_game_arc");
    }
}
