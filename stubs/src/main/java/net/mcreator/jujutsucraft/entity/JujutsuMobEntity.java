// Stand-in base of JujutsuCraft's mobs: each is a Mob whose texture name can be read and set.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class JujutsuMobEntity extends Mob {
    private String texture;

    protected JujutsuMobEntity(EntityType<?> type, Level level, String texture) {
        super(type, level);
        this.texture = texture;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }
}
