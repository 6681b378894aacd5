// Stand-in for JujutsuCraft's kusakabe_atsuya mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KusakabeAtsuyaEntity extends JujutsuMobEntity {
    public KusakabeAtsuyaEntity(EntityType<KusakabeAtsuyaEntity> type, Level level) {
        super(type, level, "kusakabe_atsuya");
    }
}
