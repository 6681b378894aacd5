// Stand-in for JujutsuCraft's zenin_ogi mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZeninOgiEntity extends JujutsuMobEntity {
    public ZeninOgiEntity(EntityType<ZeninOgiEntity> type, Level level) {
        super(type, level, "zenin_ogi");
    }
}
