/*
 * Checks the odds config of GoatjoShinyMobsMod: booting writes a default file, old keys are moved
 * to new ones and bad values fall back. The file lives under config/ relative to the working
 * directory. reload calls the private loadConfig through reflection, and assertOdds reads the
 * resulting static fields.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Game;

class ModLoadTest {
    private static final Path CONFIG = Paths.get("config", "goatjo_shiny_mobs.properties");

    @Test
    void loadingTheModWritesTheDefaultOddsAndRegistersItsCommands() throws Exception {
        // Deleting the file first makes boot write the defaults 500, 2500 and 10000 itself.
        Files.deleteIfExists(CONFIG);
        ServerPlayer player = Game.boot();

        Properties written = readConfig();
        assertEquals("500", written.getProperty("goldOneIn"));
        assertEquals("2500", written.getProperty("diamondOneIn"));
        assertEquals("10000", written.getProperty("endPortalOneIn"));
        Commands commands = player.getServer().getCommands();
        assertEquals(1, commands.performPrefixedCommand(player.createCommandSourceStack(), "/goatjoshiny gold"));
        assertEquals(1, commands.performPrefixedCommand(player.createCommandSourceStack(), "/goatjodex"));
    }

    @Test
    void oldConfigKeysMoveUpAndBadValuesFallBack() throws Exception {
        // An old file with only diamondOneIn=300 and netheriteOneIn=900 loads as gold 300 and
        // diamond 900, so each old value moves up one tier. Gold 300 is also written back to the
        // file.
        writeConfig("diamondOneIn=300\nnetheriteOneIn=900\n");
        reload();
        assertOdds(300, 900, 10000);
        assertEquals("300", readConfig().getProperty("goldOneIn"));

        // "abc" and 0 fall back to gold 500 and diamond 2500, while a small positive 7 is kept.
        writeConfig("goldOneIn=abc\ndiamondOneIn=0\nendPortalOneIn=7\n");
        reload();
        assertOdds(500, 2500, 7);
    }

    private static void reload() throws Exception {
        TestHost.callStatic(GoatjoShinyMobsMod.class, "loadConfig", new Class<?>[0]);
    }

    private static void assertOdds(int gold, int diamond, int endPortal) throws Exception {
        assertEquals(gold, TestHost.getStatic(GoatjoShinyMobsMod.class, "goldOneIn"));
        assertEquals(diamond, TestHost.getStatic(GoatjoShinyMobsMod.class, "diamondOneIn"));
        assertEquals(endPortal, TestHost.getStatic(GoatjoShinyMobsMod.class, "endPortalOneIn"));
    }

    private static void writeConfig(String text) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, text);
    }

    private static Properties readConfig() throws Exception {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(CONFIG)) {
            properties.load(in);
        }
        return properties;
    }
}
