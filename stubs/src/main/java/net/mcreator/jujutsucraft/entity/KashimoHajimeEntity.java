// Stand-in for JujutsuCraft's kashimo_hajime mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KashimoHajimeEntity extends JujutsuMobEntity {
    public KashimoHajimeEntity(EntityType<KashimoHajimeEntity> type, Level level) {
        super(type, level, "kashimo_hajime");
    }
}
