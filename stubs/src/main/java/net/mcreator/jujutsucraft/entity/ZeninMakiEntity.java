// Stand-in for JujutsuCraft's zenin_maki mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZeninMakiEntity extends JujutsuMobEntity {
    public ZeninMakiEntity(EntityType<ZeninMakiEntity> type, Level level) {
        super(type, level, "zenin_maki");
    }
}
