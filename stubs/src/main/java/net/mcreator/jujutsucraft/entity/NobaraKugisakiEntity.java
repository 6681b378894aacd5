// Stand-in for JujutsuCraft's nobara_kugisaki mob.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NobaraKugisakiEntity extends JujutsuMobEntity {
    public NobaraKugisakiEntity(EntityType<NobaraKugisakiEntity> type, Level level) {
        super(type, level, "kugisaki_nobara");
    }
}
