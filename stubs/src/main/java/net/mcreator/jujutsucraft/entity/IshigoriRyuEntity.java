// Stand-in for JujutsuCraft's ishigori_ryu mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IshigoriRyuEntity extends JujutsuMobEntity {
    public IshigoriRyuEntity(EntityType<IshigoriRyuEntity> type, Level level) {
        super(type, level, "ryu");
    }
}
