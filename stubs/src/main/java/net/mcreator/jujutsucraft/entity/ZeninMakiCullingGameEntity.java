// Stand-in for JujutsuCraft's zenin_maki_culling_game mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZeninMakiCullingGameEntity extends JujutsuMobEntity {
    public ZeninMakiCullingGameEntity(EntityType<ZeninMakiCullingGameEntity> type, Level level) {
        super(type, level, "zenin_maki_awaked");
    }
}
