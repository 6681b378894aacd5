// Stand-in for JujutsuCraft's higuruma_hiromi mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HigurumaHiromiEntity extends JujutsuMobEntity {
    public HigurumaHiromiEntity(EntityType<HigurumaHiromiEntity> type, Level level) {
        super(type, level, "higuruma_hiromi");
    }
}
