// Stand-in for JujutsuCraft's zenin_naoya mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZeninNaoyaEntity extends JujutsuMobEntity {
    public ZeninNaoyaEntity(EntityType<ZeninNaoyaEntity> type, Level level) {
        super(type, level, "zenin_naoya");
    }
}
