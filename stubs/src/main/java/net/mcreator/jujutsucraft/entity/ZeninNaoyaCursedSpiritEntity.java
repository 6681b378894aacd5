// Stand-in for JujutsuCraft's zenin_naoya_cursed_spirit mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZeninNaoyaCursedSpiritEntity extends JujutsuMobEntity {
    public ZeninNaoyaCursedSpiritEntity(EntityType<ZeninNaoyaCursedSpiritEntity> type, Level level) {
        super(type, level, "naoya_cursed_spirit1");
    }
}
