// Stand-in for JujutsuCraft's GetEntityFromUUIDProcedure: finds an entity of a level by UUID.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class GetEntityFromUUIDProcedure {
    public static Entity execute(Level world, String uuid) {
        for (Entity entity : world.getAllEntities()) {
            if (entity.getStringUUID().equals(uuid)) return entity;
        }
        return null;
    }
}
