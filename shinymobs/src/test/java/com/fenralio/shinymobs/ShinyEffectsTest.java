/*
 * These tests drive the shiny-mob behaviour by posting Forge events on MinecraftForge.EVENT_BUS,
 * and they read its effects from the text captured by TestHost.printed, tags and names on the
 * mobs, or event results. Every test shares one booted player and its server level. Entities added
 * by one test stay in that level for the tests after it, and the summon test finds its mob by
 * taking the last entity in the level's list. The helper shiny builds a mob that looks shiny both
 * by texture and by tag, tooltip builds a prison-realm item around entity data, and skips asks the
 * prison-lock check directly.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.entity.JujutsuMobEntity;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

class ShinyEffectsTest {
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        // Runs once for the whole class. Text addressed to this player carries the name Dev, which
        // the summon and jingle checks search for.
        player = Game.boot();
    }

    /**
     * Writes the texture both on the mob and in the GoatjoShinyTexture tag. It does this even for
     * a plain texture such as "sukuna" or "", which the name-tag and skip tests rely on. The
     * position 2 80 0 is what the spawn-sound test expects to see printed as "at 2.0 80.0 0.0".
     */
    private static JujutsuMobEntity shiny(Level level, String id, String texture) {
        JujutsuMobEntity mob = TestHost.mob(level, id);
        mob.setPos(2, 80, 0);
        mob.setTexture(texture);
        mob.getPersistentData().putString("GoatjoShinyTexture", texture);
        return mob;
    }

    @Test
    void aShinyOnAClientLevelSparklesInItsVariantsColour() throws Exception {
        // A Level built with true is the client side, per the test name. There the mob is expected
        // to sparkle without playing any sound.
        JujutsuMobEntity mob = shiny(new Level(true), "jujutsucraft:sukuna", "sukuna_goatjo_diamond");
        String printed = TestHost.printed(() -> {
            // Twenty ticks are posted, and the check below needs only one matching dust line
            // anywhere in their combined output.
            for (int i = 0; i < 20; i++) MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(mob));
        });
        // The exact printed dust line for the diamond variant must appear, so any change to its
        // numbers or formatting breaks this test.
        assertTrue(printed.contains("[particle] dust 0.10 0.90 1.00 1.15"));
        assertFalse(printed.contains("[sound"));
    }

    @Test
    void tooltipsNameTheShinyFromEntityDataForgeDataOrTexture() {
        // The four cases are a display name at the top of EntityData, a display name nested under
        // ForgeData, a texture suffix turned into a title (end_portal becomes Galaxy), and a plain
        // texture that adds no line.
        assertEquals("[Gold Sukuna]", tooltip("GoatjoShinyDisplayName", "Gold Sukuna", false));
        assertEquals("[Diamond Jogo]", tooltip("GoatjoShinyDisplayName", "Diamond Jogo", true));
        assertEquals("[Galaxy Rika]", tooltip("Texture", "rika_goatjo_end_portal", false));
        assertNull(tooltip("Texture", "rika", false));
    }

    /**
     * The key goes into a nested ForgeData compound when inForgeData is true, and into EntityData
     * itself otherwise. The list starts empty, so any first line came from a listener, and null
     * means no listener added one.
     */
    private static String tooltip(String key, String value, boolean inForgeData) {
        CompoundTag entityData = new CompoundTag();
        CompoundTag holder = inForgeData ? new CompoundTag() : entityData;
        holder.putString(key, value);
        if (inForgeData) entityData.put("ForgeData", holder);
        ItemStack stack = new ItemStack(new Item("jujutsucraft:prison_realm"));
        stack.getOrCreateTag().put("EntityData", entityData);
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        return lines.isEmpty() ? null : lines.get(0).getString();
    }

    @Test
    void summonCommandsAddAShinyAtThePlayerAndNeedALevelAndAnOperator() throws Exception {
        String printed = TestHost.printed(() -> {
            // The command is typed with a leading slash, and a result of 1 means it succeeded.
            assertEquals(1, player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/goatjoshiny summon endportal"));
        });
        assertTrue(printed.contains("[to Dev] Summoned Galaxy "));
        // This assumes the summoned mob was appended last to the level's entity list. If some
        // other entity were last, the cast would throw.
        JujutsuMobEntity summoned = (JujutsuMobEntity) player.level().getAllEntities().get(player.level().getAllEntities().size() - 1);
        assertTrue(summoned.getTexture().endsWith("_goatjo_end_portal"));

        // This source has no entity and no level. Running a shiny command from it must return 0.
        CommandSourceStack nowhere = new CommandSourceStack(null, new Vec3(0, 0, 0), null);
        assertEquals(0, player.getServer().getCommands().performPrefixedCommand(nowhere, "goatjoshiny gold"));

        // Guest is added to the level before the count below is taken, so only entities created by
        // the two commands would change that count.
        ServerPlayer guest = TestHost.newPlayer(player, "Guest");
        int entities = player.level().getAllEntities().size();
        for (String command : new String[]{"/goatjoshiny summon gold", "/goatjoshiny gold"}) {
            assertEquals(0, guest.getServer().getCommands().performPrefixedCommand(guest.createCommandSourceStack(), command));
        }
        // An unchanged count shows that the refused summon spawned nothing.
        assertEquals(entities, player.level().getAllEntities().size());
    }

    @Test
    void aNewShinyJinglesToNearbyPlayersOnceThenPingsApart() throws Exception {
        // Far stands 200 blocks along x from the mob at 2 80 0, and must not hear the jingle.
        TestHost.newPlayer(player, "Far").setPos(200, 80, 0);
        JujutsuMobEntity mob = shiny(player.level(), "jujutsucraft:jogo", "jogo_goatjo_gold");
        // addFreshEntity fires a fresh join, not one loaded from disk. That kind of join is what
        // plays the jingle to nearby players.
        String joined = TestHost.printed(() -> player.level().addFreshEntity(mob));
        assertTrue(joined.contains("[sound for Dev] goatjo_shiny_mobs:shiny_spawn"));
        assertFalse(joined.contains("[sound for Far]"));

        JujutsuMobEntity saved = shiny(player.level(), "jujutsucraft:jogo", "jogo_goatjo_gold");
        // The join event is posted by hand with loadedFromDisk true, so this mob never enters the
        // level. A mob that rejoins from a save must not jingle.
        assertFalse(TestHost.printed(() -> MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(saved, true))).contains("shiny_spawn"));

        // A next-ping time of 1 ms after the epoch is long past, so the first of the three ticks
        // pings.
        mob.getPersistentData().putLong("GoatjoShinyV26NextPingMs", 1L);
        String ticks = TestHost.printed(() -> Game.tick(player, 3));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches even when the text ends with one. For example, "a ping b ping" splits
        // into three pieces, which counts as 2.
        assertEquals(1, ticks.split("goatjo_shiny_mobs:shiny_ping", -1).length - 1);
        // The time is read after the ticks. A ping must therefore have pushed the next ping at
        // least 6400 ms past that moment, which is also why only one ping fits in three ticks.
        assertTrue(mob.getPersistentData().getLong("GoatjoShinyV26NextPingMs") >= System.currentTimeMillis() + 6400L);
    }

    @Test
    void brokenTenShadowsLoseTheirShinyTagsAndMarkerNames() {
        // The dog carries both shiny tags and a name starting with "GJSM". The elephant has an
        // ordinary name. Both get their tags and marker names cleared when they join.
        JujutsuMobEntity dog = shiny(player.level(), "jujutsucraft:divine_dog_white", "divine_dog_white_goatjo_gold");
        dog.getPersistentData().putString("GoatjoShinyVariant", "gold");
        dog.setCustomName(Component.literal("GJSM Gold Divine Dog"));
        dog.setCustomNameVisible(true);
        JujutsuMobEntity named = shiny(player.level(), "jujutsucraft:max_elephant", "max_elephant");
        named.setCustomName(Component.literal("Dumbo"));
        named.setCustomNameVisible(true);
        player.level().addFreshEntity(dog);
        player.level().addFreshEntity(named);

        assertFalse(dog.getPersistentData().contains("GoatjoShinyVariant"));
        assertFalse(dog.getPersistentData().contains("GoatjoShinyTexture"));
        assertNull(dog.getCustomName());
        assertFalse(dog.isCustomNameVisible());
        // A name without the marker survives the join, but it is hidden.
        assertEquals("Dumbo", named.getCustomName().getString());
        assertFalse(named.isCustomNameVisible());
    }

    @Test
    void nameTagsOfShinyJujutsuMobsAreDenied() {
        RenderNameTagEvent shinyTag = new RenderNameTagEvent(shiny(player.level(), "jujutsucraft:sukuna", "sukuna_goatjo_gold"));
        // The shiny helper still writes an empty GoatjoShinyTexture here, so an empty tag must not
        // count as shiny.
        RenderNameTagEvent plainTag = new RenderNameTagEvent(shiny(player.level(), "jujutsucraft:sukuna", ""));
        MinecraftForge.EVENT_BUS.post(shinyTag);
        MinecraftForge.EVENT_BUS.post(plainTag);
        assertEquals(Event.Result.DENY, shinyTag.getResult());
        assertEquals(Event.Result.DEFAULT, plainTag.getResult());
    }

    @Test
    void theSpawnSoundPlaysOnlyForServerSideJujutsuMobs() throws Exception {
        // The sound is played directly for a mob on the server level. It must print a positional
        // sound at the mob's position with volume and pitch both 1.
        String server = TestHost.printed(() -> GoatjoShinySpawnSoundOnce.play(shiny(player.level(), "jujutsucraft:sukuna", "sukuna_goatjo_gold"), "gold"));
        assertTrue(server.contains("[sound] goatjo_shiny_mobs:shiny_spawn at 2.0 80.0 0.0 volume 1.00 pitch 1.00"));
        String client = TestHost.printed(() -> GoatjoShinySpawnSoundOnce.play(shiny(new Level(true), "jujutsucraft:sukuna", "sukuna_goatjo_gold"), "gold"));
        // Both a mob on a client level and a player entity must print no sound.
        String playerSound = TestHost.printed(() -> GoatjoShinySpawnSoundOnce.play(player, "gold"));
        assertFalse(client.contains("[sound"));
        assertFalse(playerSound.contains("[sound"));
    }

    @Test
    void thePrisonLockSkipsTheRollForLockedOrSavedMobs() {
        // Lock values "NON_SHINY", "True" and "1" skip the roll, and "True" shows that case does
        // not matter. A texture tag equal to the lock marker also skips. A mob loaded from disk
        // skips even with an empty lock, while "yes" and "" do not lock a fresh spawn.
        assertTrue(skips("GoatjoPrisonShinyLocked", "NON_SHINY", false));
        assertTrue(skips("GoatjoPrisonShinyLocked", "True", false));
        assertTrue(skips("GoatjoPrisonShinyLocked", "1", false));
        assertTrue(skips("GoatjoShinyTexture", "GOATJO_PRISON_NON_SHINY_LOCK", false));
        assertTrue(skips("GoatjoPrisonShinyLocked", "", true));
        assertFalse(skips("GoatjoPrisonShinyLocked", "yes", false));
        assertFalse(skips("GoatjoPrisonShinyLocked", "", false));
    }

    /**
     * The mob is never added to the level, so only the predicate runs. For the GoatjoShinyTexture
     * key, the value overwrites the "sukuna" that shiny wrote.
     */
    private static boolean skips(String key, String value, boolean loadedFromDisk) {
        JujutsuMobEntity mob = shiny(player.level(), "jujutsucraft:sukuna", "sukuna");
        mob.getPersistentData().putString(key, value);
        return GoatjoPrisonNoShinyRoll.shouldSkipAutoRoll(new EntityJoinLevelEvent(mob, loadedFromDisk));
    }

    @Test
    void variantNamesAndTheirAliases() throws Exception {
        // This holds the parameter types for the reflective lookup of each one-String private
        // static method.
        Class<?>[] text = {String.class};
        // A texture with an empty mob part parses to null, and so does one with no variant suffix.
        assertNull(TestHost.callStatic(GoatjoShinyMobsMod.class, "parseVariantTexture", text, "_goatjo_gold"));
        assertNull(TestHost.callStatic(GoatjoShinyMobsMod.class, "parseVariantTexture", text, "sukuna"));
        // The legacy name netherite titles as Gold and an empty id titles as Mob, which together
        // give "Gold Mob".
        assertEquals("Gold Mob", TestHost.callStatic(GoatjoShinyMobsMod.class, "variantTitle", text, "netherite") + " "
                + TestHost.callStatic(GoatjoShinyMobsMod.class, "toTitle", text, ""));
        // normalize trims, lower-cases and splits EndPortal into end_portal. It also maps
        // netherite to gold.
        assertEquals("end_portal", TestHost.callStatic(GoatjoShinySoundSystemFix.class, "normalize", text, " EndPortal "));
        assertEquals("gold", TestHost.callStatic(GoatjoShinySoundSystemFix.class, "normalize", text, "netherite"));
        // An unknown variant such as red gives an empty string, not null.
        assertEquals("", TestHost.callStatic(GoatjoShinySoundSystemFix.class, "parseVariantFromTexture", text, "sukuna_goatjo_red"));
        assertEquals("end_portal", TestHost.callStatic(GoatjoShinyDex.class, "normalizeVariant", text, "Galaxy"));
        // The namespace before the colon is dropped, and both _ and - act as word breaks, each
        // word being capitalised.
        assertEquals("Fushiguro Megumi Sukuna", TestHost.callStatic(GoatjoShinyMobsMod.class, "toTitle", text, "jujutsucraft:fushiguro_megumi-sukuna"));
    }
}
