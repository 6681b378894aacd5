/*
 * These tests boot the game with a config file whose end-portal odds are 1 in 1, so every roll
 * that happens is the Galaxy variant and each outcome is fixed. A natural spawn with bundled art
 * is then expected to switch texture and gain four tags. Mobs without art, mobs loaded from disk
 * and prison-locked mobs must keep their plain texture, and a legacy netherite shiny is expected
 * to rejoin as gold. The config is written before Game.boot and deleted after all tests.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.mcreator.jujutsucraft.entity.JujutsuMobEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

class ShinyRollTest {
    /**
     * The path is relative, so it resolves against the working directory of the test run.
     */
    private static final Path CONFIG = Paths.get("config", "goatjo_shiny_mobs.properties");
    private static ServerPlayer player;

    @BeforeAll
    static void bootWithEveryRollAGalaxy() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Each key gives odds as one in N. With endPortalOneIn=1, the gold and diamond values
        // never decide an outcome here.
        Files.writeString(CONFIG, "goldOneIn=500\ndiamondOneIn=2500\nendPortalOneIn=1\n");
        player = Game.boot();
    }

    @AfterAll
    static void dropConfig() throws Exception {
        // deleteIfExists keeps teardown from failing when the file is already gone.
        Files.deleteIfExists(CONFIG);
    }

    @Test
    void aNaturalSpawnWithBundledArtRollsAndIsTagged() {
        JujutsuMobEntity sukuna = TestHost.mob(player.level(), "jujutsucraft:sukuna");
        // true means no listener cancelled the spawn.
        assertTrue(player.level().addFreshEntity(sukuna));

        assertEquals("sukuna_goatjo_end_portal", sukuna.getTexture());
        CompoundTag data = sukuna.getPersistentData();
        // The variant, base texture, shiny texture and display name tags are all written on the
        // roll. The display name is the variant's title followed by the mob's title.
        assertEquals("end_portal", data.getString("GoatjoShinyVariant"));
        assertEquals("sukuna", data.getString("GoatjoShinyBaseTexture"));
        assertEquals("sukuna_goatjo_end_portal", data.getString("GoatjoShinyTexture"));
        assertEquals("Galaxy Sukuna", data.getString("GoatjoShinyDisplayName"));
    }

    @Test
    void noArtLoadedFromDiskAndPrisonLockedMobsAreLeftAlone() {
        // Even at certain odds, a mob with no bundled art keeps its own texture.
        JujutsuMobEntity noArt = TestHost.mob(player.level(), "jujutsucraft:divine_dog_black");
        player.level().addFreshEntity(noArt);
        assertEquals("divine_dog_black", noArt.getTexture());

        JujutsuMobEntity fromDisk = TestHost.mob(player.level(), "jujutsucraft:sukuna");
        // Posting the event by hand with loadedFromDisk true models a saved mob rejoining. No roll
        // may happen, and the mob never enters the level.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(fromDisk, true));
        assertEquals("sukuna", fromDisk.getTexture());

        JujutsuMobEntity locked = TestHost.mob(player.level(), "jujutsucraft:sukuna");
        // The lock is the lowercase string "true".
        locked.getPersistentData().putString("GoatjoPrisonShinyLocked", "true");
        player.level().addFreshEntity(locked);
        assertEquals("sukuna", locked.getTexture());
        assertFalse(locked.getPersistentData().contains("GoatjoShinyVariant"));
    }

    @Test
    void aLegacyNetheriteShinyRejoinsAsGold() {
        JujutsuMobEntity legacy = TestHost.mob(player.level(), "jujutsucraft:sukuna");
        legacy.setTexture("sukuna_goatjo_netherite");
        legacy.getPersistentData().putString("GoatjoShinyTexture", "sukuna_goatjo_netherite");
        // Even though rejoining from disk skips the roll, the netherite name is rewritten to gold
        // in the texture and in both tags.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(legacy, true));

        assertEquals("sukuna_goatjo_gold", legacy.getTexture());
        assertEquals("gold", legacy.getPersistentData().getString("GoatjoShinyVariant"));
        assertEquals("sukuna_goatjo_gold", legacy.getPersistentData().getString("GoatjoShinyTexture"));
    }
}
