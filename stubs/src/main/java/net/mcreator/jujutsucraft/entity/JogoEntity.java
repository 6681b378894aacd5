// Stand-in for JujutsuCraft's jogo mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JogoEntity extends JujutsuMobEntity {
    public JogoEntity(EntityType<JogoEntity> type, Level level) {
        super(type, level, "jogo");
    }
}
