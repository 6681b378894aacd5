// Stand-in for JujutsuCraft's todo_aoi mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TodoAoiEntity extends JujutsuMobEntity {
    public TodoAoiEntity(EntityType<TodoAoiEntity> type, Level level) {
        super(type, level, "todo_aoi");
    }
}
