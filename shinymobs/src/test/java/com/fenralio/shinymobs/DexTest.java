/*
 * Exercises the shiny dex through its chat commands, its 54-slot chest menu, the collection scan
 * that Game.tick drives and the reward helper, all on one server booted once. Each test makes its
 * own player through newPlayer, so unlocked lists and milestone counts kept in persistent data
 * under "GoatjoShinyDex_" keys start empty. run sends a command as that player, slot reads a hover
 * name from the open chest menu and unlocked reads one variant's stored list. Several tests wait
 * 500 ms before a second tick and then check what that tick changed.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

class DexTest {
    /**
     * Player returned by boot; every other player in these tests is created through it, so all of
     * them share its server.
     */
    private static ServerPlayer host;

    @BeforeAll
    static void boot() throws Exception {
        host = Game.boot();
    }

    private static ServerPlayer newPlayer(String name) {
        return TestHost.newPlayer(host, name);
    }

    /**
     * Returns the command's result, which the tests read as 1 for success and 0 for refusal.
     */
    private static int run(ServerPlayer player, String command) {
        return player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Casts the open menu to ChestMenu, so this only works while the dex or another chest is open
     * and throws ClassCastException otherwise.
     */
    private static String slot(Player player, int index) {
        return ((ChestMenu) player.containerMenu).slots.get(index).getItem().getHoverName().getString();
    }

    /**
     * The stored value is a comma-separated list of base names, as written directly in the
     * milestone test; a variant with nothing unlocked reads as "", as the collecting test asserts.
     */
    private static String unlocked(Player player, String variant) {
        return player.getPersistentData().getString("GoatjoShinyDex_" + variant);
    }

    @Test
    void everyDexCommandOpensTheHomePageAndAConsoleIsRefused() throws Exception {
        // Covers every alias, including the "dex" subcommand. Each alias gets a fresh player, so
        // slot 4 always shows 0 of the first 10 toward the CT changer.
        for (String command : new String[]{"/goatjodex", "/shinydex", "/shinycollector", "/gjsdex", "/goatjoshinydex", "/goatjoshiny dex"}) {
            ServerPlayer player = newPlayer("Opener");
            String printed = TestHost.printed(() -> assertEquals(1, run(player, command)));
            assertTrue(printed.contains("[screen Opener] §5Goatjo Shiny Dex"), command);
            assertEquals(54, ((ChestMenu) player.containerMenu).getContainer().getContainerSize());
            assertTrue(slot(player, 4).contains("Free CT Changer §7(0/10)"));
        }
        // A source with a null entity stands for the console; the dex must refuse it with result 0
        // and a message instead of opening. The command text also works without its leading slash.
        CommandSourceStack console = new CommandSourceStack((ServerLevel) host.level(), new Vec3(0, 80, 0), null);
        String printed = TestHost.printed(() -> assertEquals(0, host.getServer().getCommands().performPrefixedCommand(console, "goatjodex")));
        assertTrue(printed.contains("Shiny Dex failed to open. Run this command as a player."));
    }

    @Test
    void theDexOpenCommandOpensTheDexForItsPlayer() {
        ServerPlayer player = newPlayer("Commander");
        assertEquals(1, new GoatjoShinyDexOpenCommand().run(new CommandContext<>(player.createCommandSourceStack())));
        assertTrue(player.containerMenu instanceof ChestMenu);
        // The bridge takes a plain Object and returns 0 when it is not a command context.
        assertEquals(0, GoatjoShinyDexCommandBridge.runDexCommand((Object) "not a context"));
    }

    @Test
    void pickingUpANavItemOpensItsPageAndOnlyTheDexRefreshes() throws Exception {
        ServerPlayer player = newPlayer("Browser");
        run(player, "/goatjodex");
        // Slot 20 on the home page is the gold nav item: 102 gold entries spread over 3 pages.
        assertEquals("§6Gold Shinies §7(0/102)", slot(player, 20));

        // A pickup click on a nav item turns the page after one tick and leaves nothing on the
        // cursor, so the nav item is never taken out of the menu.
        player.containerMenu.clicked(20, 0, ClickType.PICKUP, player);
        Game.tick(player, 1);
        assertEquals("§lGold Shinies §7(0/102) §8Page 1/3", slot(player, 4));
        assertEquals("§7✘ Gold Sukuna", slot(player, 9));
        assertTrue(player.containerMenu.getCarried().isEmpty());

        // After a gold sukuna item reaches the inventory, the next tick flips slot 9 from ✘ to ✔
        // while the page is still open.
        player.getInventory().add(MixinHooksTest.prisonItem("gold", "sukuna"));
        Thread.sleep(500);
        Game.tick(player, 1);
        assertEquals("§a✔ Gold Sukuna", slot(player, 9));

        // Slot 50 moves to the next page and slot 45 returns to the home page.
        player.containerMenu.clicked(50, 0, ClickType.PICKUP, player);
        Game.tick(player, 11);
        assertTrue(slot(player, 4).endsWith("Page 2/3"));
        player.containerMenu.clicked(45, 0, ClickType.PICKUP, player);
        Game.tick(player, 11);
        assertTrue(slot(player, 4).contains("Free CT Changer"));

        // Opens an ordinary chest holding a diamond and ticks. The same stack instance must still
        // be in slot 0, which shows that the refresh rewrites only dex menus.
        player.containerMenu = player.inventoryMenu;
        SimpleContainer chest = new SimpleContainer(54);
        ItemStack stored = new ItemStack(new Item("minecraft:diamond"));
        chest.setItem(0, stored);
        player.containerMenu = new ChestMenu(MenuType.GENERIC_9x6, 9, player.getInventory(), chest, 6);
        Thread.sleep(500);
        Game.tick(player, 1);
        assertSame(stored, chest.getItem(0));
    }

    @Test
    void collectingFoldsAliasesRefusesBrokenBasesAndDropsPreviews() throws Exception {
        ServerPlayer player = newPlayer("Collector");
        Inventory inventory = player.getInventory();
        // Alias folding: gold "sukuna_perfect" is stored as "sukuna", and galaxy "rika_2" is
        // stored as "rika" under the end_portal key. Unknown bases such as "divinedogblack" and
        // "not_a_mob" unlock nothing for diamond. A stack tagged as a dex preview is emptied.
        inventory.add(MixinHooksTest.prisonItem("gold", "sukuna_perfect"));
        inventory.add(MixinHooksTest.prisonItem("galaxy", "rika_2"));
        inventory.add(MixinHooksTest.prisonItem("diamond", "divinedogblack"));
        inventory.add(MixinHooksTest.prisonItem("diamond", "not_a_mob"));
        ItemStack preview = MixinHooksTest.prisonItem("gold", "jogo");
        preview.getOrCreateTag().putString("GoatjoDexPreview", "1");
        inventory.add(preview);

        Game.tick(player, 1);
        assertEquals("sukuna", unlocked(player, "gold"));
        assertEquals("rika", unlocked(player, "end_portal"));
        assertEquals("", unlocked(player, "diamond"));
        assertTrue(preview.isEmpty());
    }

    @Test
    void everyTenthShinyGivesTheBookOnceAndIsRemembered() throws Exception {
        ServerPlayer player = newPlayer("Milestone");
        // Ten distinct gold bases make 10 unlocked variants, which reaches the first milestone.
        // The book lands in slot 10 because slots 0 to 9 hold the ten prison items.
        String[] bases = {"sukuna", "jogo", "mahito", "choso", "eso", "kechizu", "nue", "rika", "ryu", "uraume"};
        for (String base : bases) player.getInventory().add(MixinHooksTest.prisonItem("gold", base));

        String printed = TestHost.printed(() -> Game.tick(player, 1));
        assertTrue(printed.contains("Shiny Dex Milestone!"));
        assertEquals("1 random_cursed_technique_book", player.getInventory().getItem(10).toString());
        assertEquals(1, player.getPersistentData().getInt("GoatjoShinyDex_CTRewardMilestones"));

        // The milestone count of 1 is remembered, so a later tick with the same collection puts no
        // second book in slot 11.
        Thread.sleep(500);
        Game.tick(player, 1);
        assertTrue(player.getInventory().getItem(11).isEmpty());
    }

    @Test
    void crossingTwoMilestonesAtOnceGivesTwoBooks() throws Exception {
        ServerPlayer player = newPlayer("Leaper");
        // The stored lists give 10 gold and 9 diamond, 19 in all. Collecting diamond uraume makes
        // 20, so milestones 10 and 20 are both due from a count of 0. Two books follow the prison
        // item in slot 0.
        player.getPersistentData().putString("GoatjoShinyDex_gold", "sukuna,jogo,mahito,choso,eso,kechizu,nue,rika,ryu,uraume");
        player.getPersistentData().putString("GoatjoShinyDex_diamond", "sukuna,jogo,mahito,choso,eso,kechizu,nue,rika,ryu");
        player.getInventory().add(MixinHooksTest.prisonItem("diamond", "uraume"));

        Game.tick(player, 1);
        assertEquals("1 random_cursed_technique_book", player.getInventory().getItem(1).toString());
        assertEquals("1 random_cursed_technique_book", player.getInventory().getItem(2).toString());
        assertEquals(2, player.getPersistentData().getInt("GoatjoShinyDex_CTRewardMilestones"));
    }

    @Test
    void dexMenuClicksShowProgressAndTurnPages() throws Exception {
        ServerPlayer player = newPlayer("Clicker");
        // A menu built directly with container id 7 and nav code 1000, the gold category with page
        // part 0. Clicking slot 4 prints progress: 0 of 10 gives "(10 left)".
        GoatjoShinyDex.DexMenu menu = new GoatjoShinyDex.DexMenu(7, player.getInventory(), player, 1000);
        String printed = TestHost.printed(() -> menu.clicked(4, 0, ClickType.PICKUP, player));
        assertTrue(printed.contains("Shiny Dex CT Changer Progress"));
        assertTrue(printed.contains("Current reward progress: §e0§7/§e10 §8(10 left)"));

        // Slot 53 also turns to the next page, and a click on slot 20 leaves nothing carried.
        menu.clicked(53, 0, ClickType.PICKUP, player);
        assertTrue(slot(player, 4).endsWith("Page 2/3"));
        menu.clicked(20, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
    }

    @Test
    void theRewardCallGivesTheBookOrReportsThatNothingCouldBeGiven() throws Exception {
        ServerPlayer player = newPlayer("Rewarded");
        // A grant at 10 prints the milestone and puts the book in the empty slot 0.
        String granted = TestHost.printed(() -> assertTrue(GoatjoShinyRewardHelper.grant(player, 10)));
        assertTrue(granted.contains("You reached §e10§7 shiny variants"));
        assertEquals("1 random_cursed_technique_book", player.getInventory().getItem(0).toString());

        // Filling slots 1 to 35 leaves the 36-slot main inventory full, so the give command fails.
        // grant then returns false and prints the exact command it tried.
        for (int i = 1; i < 36; i++) player.getInventory().setItem(i, MixinHooksTest.prisonItem("gold", "jogo"));
        String failed = TestHost.printed(() -> assertFalse(GoatjoShinyRewardHelper.grant(player, 20)));
        assertTrue(failed.contains("reward command failed: minecraft:give Rewarded jujutsu_kaisen_gt_2:random_cursed_technique_book 1"));
    }

    @Test
    void navCodesNameTheVariantAndPage() throws Exception {
        // Codes are category × 1000 + page part. "home" is 0, gold 1, diamond 2 and galaxy 3;
        // "Diamond:2" gives 2000 + 2, so case does not matter. A page that is not a number
        // ("gold:x") gives part 0. Decoding 2999 gives 2999 / 1000 = 2, diamond, and 2999 % 1000 =
        // 999.
        assertEquals(0, navCode("home"));
        assertEquals(2002, navCode("Diamond:2"));
        assertEquals(3001, navCode("galaxy:1"));
        assertEquals(1000, navCode("gold:x"));
        assertEquals("diamond", TestHost.callStatic(GoatjoShinyDex.class, "categoryFromCode", new Class<?>[]{int.class}, 2999));
        assertEquals(999, TestHost.callStatic(GoatjoShinyDex.class, "pageIndex", new Class<?>[]{int.class}, 2999));
    }

    /**
     * Reaches the private static parser through reflection and unboxes its Integer result.
     */
    private static int navCode(String nav) throws Exception {
        return (Integer) TestHost.callStatic(GoatjoShinyDex.class, "parseNavCode", new Class<?>[]{String.class}, nav);
    }
}
