// Stand-in for JujutsuCraft's curse_user mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CurseUserEntity extends JujutsuMobEntity {
    public CurseUserEntity(EntityType<CurseUserEntity> type, Level level) {
        super(type, level, "curseuser1");
    }
}
