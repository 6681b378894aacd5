// Stand-in for Forge's EntityLeaveLevelEvent.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityLeaveLevelEvent extends EntityEvent {
    /**
     * Forge's version also takes the level, which this stub omits.
     */
    public EntityLeaveLevelEvent(Entity entity) {
        super(entity);
    }
}
