/*
 * Tracks which shiny mob variants each player has collected, shows that progress in a six-row
 * chest GUI, and grants a reward book each time the combined count passes a multiple of ten. A
 * throttled server tick handler reads the text, texture names and tags of inventory stacks,
 * reduces any shiny marker to a base name and a variant (gold, diamond or end_portal), and unlocks
 * it into a session cache backed by the player's persistent data. open builds a DexProvider whose
 * menu is filled from those unlock sets, and later scans refill that menu while it stays open. GUI
 * items carry a preview tag, so any that leave the menu are cleared, and a carried item's nav tag
 * reopens the dex at an encoded page. Nearly all game calls go through reflection that tries
 * several method names and signatures, and most failures are logged or swallowed rather than
 * thrown.
 */
package com.fenralio.shinymobs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class GoatjoShinyDex {
    public static final String MODID = "goatjo_shiny_mobs";

    /**
     * Dex entries in display order. availableBases normalizes these names, drops duplicates and
     * anything in BROKEN, and the result is what pages, counts and unlock validation use.
     */
    private static final String[] BASES = new String[]{
            "sukuna","meguna","gojo_satoru","itadori_yuji","okkotsu_yuta","fushiguro_megumi","fushiguro_toji","zenin_maki","kugisaki_nobara","todo_aoi","nanami_kento","inumaki_toge","kashimo_hajime","ryu","uro_takako","uraume","higuruma_hiromi","kusakabe_atsuya","zenin_ogi","zenin_naoya","mahito","jogo","hanami","dagon","choso","kechizu","eso","rika","mahoraga","merged_beast_agito","nue","tigerfuneral","kurourushi","rainbow_dragon","smallpox_deity","transfigured_human","curseuser1","awasaka_jiro","charles_bernard","dhruv_lakdawalla","daido_hagane","geto_suguru","hakari_kinji","haba","hanyu","hazenoki","ijichi_kiyotaka","ino_takuma","iori_utahime","kamo_noritoshi","kenjaku","kirara","kumiya_juzo","kurusu_hana","larue","meimei","mekamaru","miguel","mimiko","nanako","miwa_kasumi","miyo_rokujushi","negi_toshihisa","nishimiya_momo","ogami","panda","reggie_star","shigemo_haruta","suda_manami","takaba_fumihiko","takada","tsukumo_yuki","yaga_masamichi","yorozu","yoshino_junpei","zenin_naobito","zenin_jinichi","zenin_ranta","zenin_chojuro","zenin_nobuaki","kukuru_unit","judgeman","garuda","tamamonomae","gashadokuro","teketeke","polymorphic_soul_isomer","crow","bathynomus_giganteus","bayer","hanako","kaichi","killer1","kouguy","mukimuki","villager_magician","modulo_yuji","riley","stevensonscreen","divine_dog_totality","rozetsu","generic_cursed_spirits"
    };

    /**
     * Normalized base names that never appear in the dex and are never unlocked. normalizeBase
     * maps several spellings onto these, for example "greatserpent" and "yamata_no_orochi" both
     * become "great_serpent".
     */
    private static final Set<String> BROKEN = new HashSet<>(Arrays.asList(
            "divine_dog_black","divine_dog_white","max_elephant","round_deer","piercing_ox","great_serpent","greatserpent","serpent","serpant","yamata_no_orochi","yamata_no_orochi_light"
    ));

    /**
     * Earliest wall-clock time in milliseconds of the next scan for each player. The weak keys let
     * entries for player objects that are no longer referenced be collected.
     */
    private static final Map<Player, Long> NEXT_SCAN_MS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Session copy of the unlocks, keyed by player UUID string (or name), then by normalized
     * variant, holding normalized base names. getUnlockSet merges it with the persistent data each
     * time it is read.
     */
    private static final Map<String, Map<String, LinkedHashSet<String>>> SESSION_UNLOCKS = new ConcurrentHashMap<>();
    /**
     * Highest reward milestone already handled this session per player key; it stops the same
     * milestone from being granted again when the persistent write fails.
     */
    private static final Map<String, Integer> SESSION_REWARD_MILESTONES = new ConcurrentHashMap<>();
    /**
     * Encoded page each player last opened (0 is home, otherwise a value from codeFor).
     * refreshOpenDex uses it to redraw the same page.
     */
    private static final Map<Player, Integer> ACTIVE_PAGE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Menus opened through open, held weakly, so a refresh only rewrites a menu that this class
     * created.
     */
    private static final Set<Object> DEX_MENUS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Matches text like "diamond:mahito" or "end portal:jogo"; group 1 is the base, and the
     * variant is taken from the text before the colon.
     */
    private static final Pattern MARKER_PATTERN = Pattern.compile("(?:gold|diamond|end[_ ]?portal|endportal|galaxy):([a-z0-9_]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches texture file names like "jogo_goatjo_diamond.png", with the base in group 1 and the
     * variant in group 2; "netherite" later normalizes to end_portal.
     */
    private static final Pattern TEXTURE_PATTERN = Pattern.compile("([a-z0-9_]+)_goatjo_(gold|diamond|end_portal|netherite)\\.png", Pattern.CASE_INSENSITIVE);
    /**
     * Both tag patterns match a tag key followed by any separator run, such as the ':"' in a tag's
     * text form, then capture the value.
     */
    private static final Pattern VARIANT_TAG_PATTERN = Pattern.compile("GoatjoShinyVariant[^a-zA-Z0-9_]+(gold|diamond|end[_ ]?portal|endportal|galaxy)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BASE_TAG_PATTERN = Pattern.compile("GoatjoShinyBaseTexture[^a-zA-Z0-9_]+([a-z0-9_]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a nav value such as "diamond:2" or "home" from a stack's tag text; parseNavCode
     * turns it into a page code.
     */
    private static final Pattern NAV_TAG_PATTERN = Pattern.compile("GoatjoDexNav[^a-zA-Z0-9_]+\\\"?([a-z0-9_]+(?::[0-9]+)?|home)", Pattern.CASE_INSENSITIVE);
    /**
     * 54 slots are six rows of nine. The layout uses slot 4 for the header, slots 9 to 44 for
     * entries and slots 45, 48 and 50 for navigation.
     */
    private static final int MENU_SLOTS = 54;
    private static final int MENU_ROWS = 6;
    /**
     * Entries per page: the four middle rows, slots 9 through 44.
     */
    private static final int PAGE_SIZE = 36;
    /**
     * Lazily built cache of the normalized base list. It is volatile so a list built on one thread
     * is seen fully on others.
     */
    private static volatile ArrayList<String> DISCOVERED_BASES = null;

    /**
     * Command registration is handed entirely to GoatjoShinyDexCommandBridge.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        GoatjoShinyDexCommandBridge.onRegisterCommands(event);
    }

    /**
     * Runs at most every 500 ms per server player: carried navigation and inventory markers are
     * scanned first, then an open dex menu is redrawn so newly unlocked entries show. Any
     * exception is swallowed so a bad stack cannot break the tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            // Only the END phase, or a missing phase, passes, so each tick is handled once.
            // Client-side players are skipped because they are not ServerPlayer.
            if (event == null || event.player == null || (event.phase != null && event.phase != TickEvent.Phase.END) || !(event.player instanceof ServerPlayer)) return;

            long now = System.currentTimeMillis();
            Long next = NEXT_SCAN_MS.get(event.player);
            if (next != null && now < next) return;
            // The next allowed time is stored before scanning, so a scan that throws still waits
            // the full 500 ms before the next try.
            NEXT_SCAN_MS.put(event.player, now + 500L);
            scanPlayerInventory(event.player);
            refreshOpenDex(event.player);
        } catch (Throwable ignored) { }
    }

    /**
     * Opens the dex at an encoded page (0 or less is home, 1000 and up is a variant page). The
     * inventory is scanned first so the pages show the latest unlocks. If opening fails, three
     * chat lines are sent instead.
     */
    public static void open(ServerPlayer player, int requestedPage) {
        try {
            scanPlayerInventory(player);
            // Negative requests become 0, the home page.
            int safePage = Math.max(0, requestedPage);
            ACTIVE_PAGE.put(player, safePage);
            openMenuCompat(player, new DexProvider(player, safePage));
            // The menu now open is recorded so refreshOpenDex will refill it and leave other menus
            // alone.
            DEX_MENUS.add(currentMenu(player));
            log("[GoatjoShinyDex] opened dex GUI for " + safeName(player));
        } catch (Throwable t) {
            log("[GoatjoShinyDex] GUI open failed, falling back to chat: " + t);
            try { t.printStackTrace(); } catch (Throwable ignored) { }
            send(player, "§6§lGoatjo Shiny Dex");
            send(player, "§eGold Shinies §7| §bDiamond Shinies §7| §5Galaxy Shinies");
            send(player, "§cGUI failed to open. Check latest.log.");
        }
    }

    /**
     * Opens the provider's menu by trying, in order: Forge NetworkHooks.openScreen, methods named
     * openMenu or its listed alternatives, then any one-argument method whose parameter type name
     * contains "menuprovider". A result rejected by openResultOk moves on to the next candidate.
     * The last exception becomes the cause of the final IllegalStateException.
     */
    private static Object openMenuCompat(Object player, MenuProvider provider) throws Exception {
        Throwable last = null;

        Object via = tryNetworkHooks(player, provider);
        // NO_OPEN means NetworkHooks was missing or had no usable overload; any other value, null
        // included, means openScreen ran.
        if (via != NO_OPEN) return via;

        ArrayList<Method> methods = new ArrayList<>();

        // Check declared methods too. Some Forge/Mojang methods may not show up as public.
        for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) methods.add(m);
        }
        // Public methods are added as well, so inherited public methods appear even when they are
        // declared in an interface. A method can be listed twice, which only means it may be tried
        // twice.
        for (Method m : player.getClass().getMethods()) methods.add(m);

        // Prefer exact MenuProvider only on real openMenu names. Returning Optional is fine.
        String[] names = new String[]{"openMenu", "m_5893_", "func_213829_a"};
        // The names are tried in priority order, and every overload with that name is tried before
        // the next name.
        for (String name : names) {
            for (Method m : methods) {
                if (!m.getName().equals(name)) continue;
                try {
                    if (m.getParameterCount() != 1) continue;
                    Class<?> type = m.getParameterTypes()[0];
                    // The parameter must accept this provider, or at least have "menuprovider" in
                    // its type name; then invoke decides whether the call works.
                    if (!type.isAssignableFrom(provider.getClass()) && !type.getName().toLowerCase(Locale.ROOT).contains("menuprovider")) continue;
                    m.setAccessible(true);
                    Object opened = m.invoke(player, provider);
                    // A false, empty Optional or negative number counts as a failed open, so the
                    // next candidate is tried.
                    if (!openResultOk(opened)) continue;
                    return opened;
                } catch (InvocationTargetException ite) {
                    last = ite.getTargetException();
                    log("[GoatjoShinyDex] openMenu method " + m.getName() + " failed: " + root(ite));
                } catch (Throwable t) {
                    last = t;
                    log("[GoatjoShinyDex] openMenu method " + m.getName() + " failed: " + root(t));
                }
            }
        }

        // Last fallback: any one-argument method whose parameter type looks like a MenuProvider.
        for (Method m : methods) {
            if (m.getParameterCount() != 1) continue;
            String typeName = m.getParameterTypes()[0].getName().toLowerCase(Locale.ROOT);
            if (!typeName.contains("menuprovider")) continue;
            try {
                m.setAccessible(true);
                Object opened = m.invoke(player, provider);
                if (!openResultOk(opened)) continue;
                return opened;
            } catch (InvocationTargetException ite) { last = ite.getTargetException(); }
            catch (Throwable t) { last = t; }
        }
        // Reached only when every candidate was skipped, threw, or returned a rejected result.
        throw new IllegalStateException("no compatible openMenu worked", last);
    }

    /**
     * Sentinel that tells "NetworkHooks not usable" apart from a successful openScreen that
     * returns null.
     */
    private static final Object NO_OPEN = new Object();

    /**
     * Looks up Forge's NetworkHooks by name and calls its static openScreen with exactly (player,
     * provider). Overloads with more parameters are skipped, and if the class is missing or the
     * call throws, NO_OPEN is returned so reflection is tried next.
     */
    private static Object tryNetworkHooks(Object player, MenuProvider provider) {
        try {
            Class<?> hooks = Class.forName("net.minecraftforge.network.NetworkHooks");
            for (Method m : hooks.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals("openScreen")) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length < 2 || !p[0].isInstance(player) || !p[1].isInstance(provider)) continue;
                Object[] args;
                if (p.length == 2) args = new Object[]{player, provider};
                else continue;
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        } catch (Throwable ignored) { }
        return NO_OPEN;
    }

    /**
     * Accepts null, true, a present Optional or OptionalInt, a number of 0 or more, and any value
     * of another type. It rejects false, empty optionals and negative numbers; for example
     * OptionalInt.empty() makes openMenuCompat try the next method.
     */
    private static boolean openResultOk(Object result) {
        return result == null
                || (result instanceof Boolean && (Boolean) result)
                || (result instanceof OptionalInt && ((OptionalInt) result).isPresent())
                || (result instanceof Optional && ((Optional<?>) result).isPresent())
                || (result instanceof Number && ((Number) result).intValue() >= 0)
                || !(result instanceof Boolean || result instanceof OptionalInt || result instanceof Optional || result instanceof Number);
    }

    /**
     * Redraws the open dex in place. It needs a recorded page, a non-inventory menu that is in
     * DEX_MENUS, and a 54-slot container reachable from that menu. After the refill,
     * broadcastChanges is called so the client receives the new slots.
     */
    private static void refreshOpenDex(Player player) {
        try {
            Integer page = ACTIVE_PAGE.get(player);
            // isDexLikeOpen is true for any non-inventory menu, so the DEX_MENUS check below is
            // what limits refills to the dex.
            if (page == null || !isDexLikeOpen(player)) return;
            Object menu = currentMenu(player);
            // Only the menu the Dex opened is refilled, never a chest opened after it closed.
            if (!DEX_MENUS.contains(menu)) return;
            Object container = findDexContainer(menu, new HashSet<>());
            if (container == null) return;
            // Carried items are not scanned here; onPlayerTick has already handled carried nav
            // items through scanPlayerInventory.
            scanPlayerInventoryNoCarried(player);
            fillContainer(container, player, page);
            // Tried under its listed names. If none exist, callAny returns null and nothing is
            // sent.
            try { callAny(menu, new String[]{"broadcastChanges", "m_38946_", "func_75142_b"}, new Object[0]); } catch (Throwable ignored) { }
        } catch (Throwable ignored) { }
    }

    /**
     * Depth-first search from a menu for an object that reports 54 slots and has a two-argument
     * setItem. For a chest menu this finds the SimpleContainer held in one of its fields. seen
     * stops cycles, and null is returned when nothing matches.
     */
    private static Object findDexContainer(Object menu, Set<Object> seen) {
        if (menu == null || seen.contains(menu)) return null;
        seen.add(menu);
        try {
            // Objects without getContainerSize give -1, so they are never taken as the container
            // and only their fields are searched.
            int size = intValue(callNoArg(menu, "getContainerSize", "m_6643_"), -1);
            if (size == MENU_SLOTS) {
                // Verify by method signature, not only size.
                for (Method m : menu.getClass().getMethods()) {
                    if ((m.getName().equals("setItem") || m.getName().equals("m_6836_")) && m.getParameterCount() == 2) return menu;
                }
            }
        } catch (Throwable ignored) { }
        // Walk at most 8 levels of the class hierarchy.
        int depth = 0;
        for (Class<?> c = menu.getClass(); c != null && depth++ < 8; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                try {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    Class<?> ft = f.getType();
                    if (ft.isPrimitive() || ft == String.class || ft == Class.class) continue;
                    f.setAccessible(true);
                    Object v = f.get(menu);
                    if (v == null) continue;
                    String fn = v.getClass().getName().toLowerCase(Locale.ROOT);
                    // Values whose class name mentions player, server or level are not descended
                    // into, which keeps the search away from the player's inventory and the world
                    // object graph.
                    if (fn.contains("player") || fn.contains("minecraftserver") || fn.contains("level")) continue;
                    Object found = findDexContainer(v, seen);
                    if (found != null) return found;
                } catch (Throwable ignored) { }
            }
        }
        return null;
    }

    /**
     * Menu provider for the dex. The player and page are fixed when it is built. createMenu uses
     * the stored player, not the one passed in, and returns null after logging if no chest menu
     * could be made. The m_ methods are alternative names that delegate to the standard ones.
     */
    public static final class DexProvider implements MenuProvider {
        private final Player player;
        private final int page;

        public DexProvider(Player player, int page) { this.player = player; this.page = page; }
        @Override public Component getDisplayName() { return (Component) safeComponent("§5Goatjo Shiny Dex"); }
        public Component m_5446_() { return getDisplayName(); }
        @Override public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player ignored) {
            try { return (AbstractContainerMenu) createChestMenu(containerId, inventory, player, page); }
            catch (Throwable t) { log("[GoatjoShinyDex] createMenu failed: " + t); try { t.printStackTrace(); } catch (Throwable ignored2) { } return null; }
        }
        public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player ignored) { return createMenu(containerId, inventory, ignored); }
    }

    /**
     * Six-row chest menu over a freshly filled 54-slot container. Shift-click moves nothing
     * because quickMoveStack returns an empty stack, and every click goes to
     * GoatjoShinyDexProgressClick.handleDexClick instead of the normal slot handling.
     */
    public static final class DexMenu extends ChestMenu {
        private final int page;
        public DexMenu(int containerId, Inventory inventory, Player player, int page) {
            super(MenuType.GENERIC_9x6, containerId, inventory, makeContainer(player, page), MENU_ROWS);
            this.page = page;
        }
        @Override public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clicked(int slotId, int button, ClickType clickType, Player player) { GoatjoShinyDexProgressClick.handleDexClick(this, slotId, player); }
    }

    /**
     * Makes a 54-slot container already filled for the given player and page, before any menu
     * wraps it.
     */
    private static SimpleContainer makeContainer(Player player, int page) {
        SimpleContainer container = new SimpleContainer(MENU_SLOTS);
        fillContainer(container, player, page);
        return container;
    }

    /**
     * Builds a vanilla ChestMenu around a filled container without naming its constructors
     * directly. It tries five-argument constructors (menu type first, then container id,
     * inventory, container, rows) with each menu type candidate, then static three-argument
     * factories (id, inventory, container). A menu that passes the name or row test is returned at
     * once; otherwise the first menu that built at all is used, and an exception is thrown if none
     * did.
     */
    private static Object createChestMenu(int containerId, Inventory inventory, Player player, int page) throws Exception {
        Object container = makeContainer(player, page);

        Class<?> chestMenuClass = Class.forName("net.minecraft.world.inventory.ChestMenu");
        // Candidates come ordered with likely 9x6 types first, so the first menu built is most
        // likely the six-row one.
        ArrayList<Object> menuTypes = menuTypeCandidates();

        // Reflectively try every ChestMenu constructor because obfuscated/mappings differ by Forge version.
        Object firstWorking = null;
        for (Object menuType : menuTypes) {
            for (Constructor<?> ctor : chestMenuClass.getDeclaredConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                if (p.length != 5) continue;
                int containerIdSlot = p[0] == int.class || p[0] == Integer.TYPE ? 0 : (p[1] == int.class || p[1] == Integer.TYPE ? 1 : -1);
                if (containerIdSlot < 0) continue;
                if (!p[2].isInstance(inventory) || !p[3].isInstance(container)) continue;
                if (!(p[4] == int.class || p[4] == Integer.TYPE)) continue;
                // p[0] must accept the menu type object; since a primitive int parameter rejects
                // every object, only constructors that take the menu type first get past this
                // check.
                if (!p[0].isInstance(menuType)) continue;
                try {
                    ctor.setAccessible(true);
                    // Arguments are always passed as (menuType, containerId, inventory, container,
                    // MENU_ROWS), matching the order the checks above require.
                    Object menu = ctor.newInstance(menuType, containerId, inventory, container, MENU_ROWS);
                    if (menu == null) continue;
                    String mt = String.valueOf(menuType).toLowerCase(Locale.ROOT);
                    // Accept at once on a 9x5 type name or a row field of 6; otherwise remember the first working menu.
                    if (mt.contains("9x5") || mt.contains("generic_9x5") || hasIntField(menu, MENU_ROWS)) return menu;
                    if (firstWorking == null) firstWorking = menu;
                } catch (Throwable t) { log("[GoatjoShinyDex] chest constructor failed: " + root(t)); }
            }
        }
        // Static factories such as a six-row helper take (containerId, inventory, container) and
        // choose the menu type themselves.
        for (Method m : chestMenuClass.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 3) continue;
            Class<?>[] p = m.getParameterTypes();
            if (!(p[0] == int.class || p[0] == Integer.TYPE) || !p[1].isInstance(inventory) || !p[2].isInstance(container)) continue;
            try {
                m.setAccessible(true);
                Object menu = m.invoke(null, containerId, inventory, container);
                if (menu == null) continue;
                String name = m.getName().toLowerCase(Locale.ROOT);
                if (name.contains("five") || name.contains("9x5") || hasIntField(menu, MENU_ROWS)) return menu;
                if (firstWorking == null) firstWorking = menu;
            } catch (Throwable t) { log("[GoatjoShinyDex] chest factory " + m.getName() + " failed: " + root(t)); }
        }
        // No constructor or factory passed the preference test, but one of them built a menu, so
        // that one is used.
        if (firstWorking != null) return firstWorking;
        throw new IllegalStateException("no reflected ChestMenu constructor/factory accepted SimpleContainer");
    }

    /**
     * Collects every non-null static MenuType field value and orders them: names mentioning 9x6 or
     * six first, then values whose text mentions 9x6, then the sixth field found, then all the
     * rest. Each value appears only once.
     */
    private static ArrayList<Object> menuTypeCandidates() throws Exception {
        ArrayList<Object> out = new ArrayList<>();
        Class<?> menuType = Class.forName("net.minecraft.world.inventory.MenuType");
        ArrayList<Object[]> found = new ArrayList<>();
        for (Field f : menuType.getDeclaredFields()) {
            // Only static fields whose type is MenuType or a subtype are read; any that fail to
            // read are skipped.
            if (!Modifier.isStatic(f.getModifiers()) || !menuType.isAssignableFrom(f.getType())) continue;
            try { f.setAccessible(true); Object v = f.get(null); if (v != null) found.add(new Object[]{f.getName(), v}); } catch (Throwable ignored) { }
        }
        // 9x6 by field name first, then by rendered value.
        for (Object[] fv : found) {
            String name = String.valueOf(fv[0]).toLowerCase(Locale.ROOT);
            if (name.contains("9x6") || name.contains("generic_9x6") || name.contains("six")) out.add(fv[1]);
        }
        for (Object[] fv : found) {
            String rendered = String.valueOf(fv[1]).toLowerCase(Locale.ROOT);
            if ((rendered.contains("9x6") || rendered.contains("generic_9x6")) && !out.contains(fv[1])) out.add(fv[1]);
        }
        // Then the sixth declared menu type.
        if (found.size() > 5 && !out.contains(found.get(5)[1])) out.add(found.get(5)[1]);
        for (Object[] fv : found) {
            if (!out.contains(fv[1])) out.add(fv[1]);
        }
        return out;
    }

    /**
     * True if any int field on the object or its superclasses holds the expected value.
     * createChestMenu uses it to see whether a built menu stores 6 rows. Any reflection failure
     * gives false.
     */
    private static boolean hasIntField(Object obj, int expected) {
        try {
            for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != int.class && f.getType() != Integer.TYPE) continue;
                    f.setAccessible(true);
                    if (f.getInt(obj) == expected) return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Every slot first gets a blank-named gray pane, so slots the page leaves alone show as
     * filler. Pages of 0 or less draw home; higher codes are split into a category and a page
     * index.
     */
    private static void fillContainer(Object container, Player player, int page) {
        try {
            for (int i = 0; i < MENU_SLOTS; i++) setItem(container, i, named(item("gray_stained_glass_pane", "glass_pane"), " "));
            if (page <= 0) fillHome(container, player);
            else fillVariantPage(container, player, categoryFromCode(page), pageIndex(page));
        } catch (Throwable t) { log("[GoatjoShinyDex] fill failed: " + t); }
    }

    /**
     * Home page drawing is done entirely by GoatjoShinyDexProgressClick.
     */
    private static void fillHome(Object container, Player player) {
        GoatjoShinyDexProgressClick.fillHome(container, player);
    }

    /**
     * Draws one page of one variant. The variant falls back to gold unless it is gold, diamond or
     * end_portal, and the page is clamped to the valid range. The back, header and previous and
     * next buttons go in fixed slots, and one dye per base fills slots 9 onward.
     */
    private static void fillVariantPage(Object container, Player player, String variant, int page) {
        variant = variant.equals("gold") || variant.equals("diamond") || variant.equals("end_portal") ? variant : "gold";
        ArrayList<String> bases = availableBases();
        // Ceiling division with at least one page; for example 100 bases give (100 + 35) / 36 = 3
        // pages, and an empty list still gives 1.
        int pages = Math.max(1, (bases.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page < 0) page = 0;
        if (page >= pages) page = pages - 1;

        // The back button's nav value "home" parses to code 0, which reopens the home page.
        setItem(container, 45, navItem(item("barrier", "arrow"), "§cBack", "home"));
        // The header shows collected and total for this variant, for example "Gold Shinies
        // (12/100) Page 2/3"; the page number is shown 1-based.
        setItem(container, 4, named(item(headerItem(variant), "paper"), "§l" + title(variant) + " Shinies §7(" + count(player, variant) + "/" + bases.size() + ") §8Page " + (page + 1) + "/" + pages));
        if (page > 0) setItem(container, 48, navItem(item("arrow", "paper"), "§ePrevious Page", variant + ":" + (page - 1)));
        if (page + 1 < pages) setItem(container, 50, navItem(item("arrow", "paper"), "§eNext Page", variant + ":" + (page + 1)));

        // Page 1 shows bases 36 to 71 in slots 9 to 44; the loop stops early on the last, partly
        // filled page.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < bases.size(); i++) {
            String base = bases.get(start + i);
            int slot = 9 + i;
            boolean unlocked = isCollected(player, variant, base);
            String status = unlocked ? "§a✔ " : "§7✘ ";
            setItem(container, slot, named(item(unlocked ? "lime_dye" : "gray_dye", unlocked ? "emerald" : "barrier"), status + title(variant) + " " + nice(base)));
        }
    }


    /**
     * Block shown in the header: gold and diamond get their blocks, and every other variant,
     * end_portal included, gets crying obsidian.
     */
    private static String headerItem(String variant) {
        variant = normalizeVariant(variant);
        if (variant.equals("gold")) return "gold_block";
        if (variant.equals("diamond")) return "diamond_block";
        return "crying_obsidian";
    }

    /**
     * Returns a new copy each time, so callers such as baseFromText can sort or change their list
     * without touching the cache. Two threads may both build the list, but the result is the same
     * either way.
     */
    private static ArrayList<String> availableBases() {
        // Built once from the fixed BASES list and cached.
        ArrayList<String> cached = DISCOVERED_BASES;
        if (cached != null) return new ArrayList<>(cached);
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String b : BASES) {
            String n = normalizeBase(b);
            if (!BROKEN.contains(n) && !n.isEmpty()) out.add(n);
        }
        ArrayList<String> result = new ArrayList<>(out);
        DISCOVERED_BASES = result;
        return new ArrayList<>(result);
    }

    private static ZipFile openOwnZip() {
        try {
            java.security.ProtectionDomain pd = GoatjoShinyDex.class.getProtectionDomain();
            if (pd == null || pd.getCodeSource() == null || pd.getCodeSource().getLocation() == null) return null;
            String path = String.valueOf(pd.getCodeSource().getLocation());
            if (path.startsWith("jar:")) path = path.substring(4);
            if (path.startsWith("union:")) path = path.substring("union:".length());
            int bang = path.indexOf('!');
            if (bang >= 0) path = path.substring(0, bang);
            if (path.startsWith("file:")) path = path.substring("file:".length());
            path = URLDecoder.decode(path, "UTF-8");
            int frag = path.indexOf('#');
            if (frag >= 0) path = path.substring(0, frag);
            File f = new File(path);
            if (!f.isFile() && path.startsWith("/") && path.length() > 3 && path.charAt(2) == ':') f = new File(path.substring(1));
            if (!f.isFile()) return null;
            return new ZipFile(f);
        } catch (Throwable ignored) { return null; }
    }

    private static boolean looksLikeRealMobBase(String base) {
        base = normalizeBase(base);
        if (base.isEmpty()) return false;
        String[] bad = new String[]{"clothes_","uniform_","armor_","hair_","glasses","blindfold","sunglasses","ball_","slash_","flame","blue","red","purple","orange","clear","white","clock","door_","entity_","domain","tex_","trans_","tree_","palm_tree","pine_tree","car","truck","receipt","ticket","slot_machine","frame","hand","foot","nail","knife","scissors","fist","cloth","coffin","crack","eye_","rika_armor","mahoraga_body","mahoraga_head","mahoraga_leggins","mahoraga_wheel","mahoraga_glowing","mergedbeastagito_glow","jogo_armor","jogo_ash"};
        for (String b : bad) if (base.startsWith(b) || base.equals(b)) return false;
        return true;
    }

    /**
     * Encodes a variant and page into one int: gold 1000+, diamond 2000+, end_portal 3000+. For
     * example ("diamond", 2) gives 2002, and unknown variants encode as gold.
     */
    private static int codeFor(String variant, int page) {
        variant = normalizeVariant(variant);
        if (variant.equals("diamond")) return 2000 + Math.max(0, page);
        if (variant.equals("end_portal")) return 3000 + Math.max(0, page);
        return 1000 + Math.max(0, page);
    }

    /**
     * Decodes the variant from a code by its thousands band; for example 3001 gives end_portal and
     * 1500 gives gold.
     */
    private static String categoryFromCode(int code) {
        if (code >= 3000) return "end_portal";
        if (code >= 2000) return "diamond";
        return "gold";
    }

    /**
     * The page index is the remainder after the thousands band; for example 2002 gives page 2.
     */
    private static int pageIndex(int code) {
        return Math.max(0, code % 1000);
    }

    /**
     * Turns a nav value into a code for open: null or "home" gives 0, and "diamond:2" gives 2002.
     * An unparsable page becomes 0, so "gold:x" opens page 0 of gold as 1000.
     */
    private static int parseNavCode(String nav) {
        if (nav == null) return 0;
        nav = nav.toLowerCase(Locale.ROOT).trim();
        if (nav.equals("home")) return 0;
        String[] parts = nav.split(":");
        String variant = parts.length > 0 ? normalizeVariant(parts[0]) : "gold";
        int page = 0;
        if (parts.length > 1) {
            try { page = Integer.parseInt(parts[1]); } catch (Throwable ignored) { }
        }
        return codeFor(variant, page);
    }

    /**
     * Named GUI button whose GoatjoDexNav tag holds the target, for example "gold:1". handleDexNav
     * later reads that tag back from the stack's text.
     */
    private static Object navItem(Object item, String name, String value) {
        Object stack = named(item, name);
        setTagString(stack, "GoatjoDexNav", value);
        setTagString(stack, "GoatjoDexPreview", "1");
        return stack;
    }

    /**
     * If the stack's text holds a nav tag, the stack is emptied and, for a server player, the dex
     * is reopened at the parsed code. It returns true once a tag is found, even for a non-server
     * player, and false if there is no tag or anything throws.
     */
    private static boolean handleDexNav(Player player, Object stack) {
        try {
            String text = stackText(stack);
            Matcher m = NAV_TAG_PATTERN.matcher(text);
            if (!m.find()) return false;
            String nav = m.group(1);
            // The nav item is emptied before the new menu opens, so it cannot stay on the cursor
            // or land in the inventory.
            clearStack(stack);
            if (player instanceof ServerPlayer) {
                log("[GoatjoShinyDex] nav " + nav + " for " + safeName(player));
                open((ServerPlayer) player, parseNavCode(nav));
            }
            return true;
        } catch (Throwable ignored) { return false; }
    }

    private static void fillSection(Object container, Player player, String variant, int start, int end) {
        int slot = start;
        for (String base : BASES) {
            if (BROKEN.contains(base)) continue;
            if (slot > end) break;
            boolean collected = isCollected(player, variant, base);
            String prefix = collected ? "§a✔ " : "§7✘ ";
            setItem(container, slot++, named(item(collected ? "lime_dye" : "gray_dye", collected ? "emerald" : "barrier"), prefix + title(variant) + " " + nice(base)));
        }
    }

    /**
     * Collected bases of one variant, counted only over the current dex list; bases unlocked
     * earlier but no longer listed are not counted.
     */
    private static int count(Player player, String variant) {
        int n = 0;
        for (String base : availableBases()) {
            if (BROKEN.contains(normalizeBase(base))) continue;
            if (isCollected(player, variant, base)) n++;
        }
        return n;
    }

    private static int countAny(Player player) {
        int n = 0;
        for (String base : availableBases()) {
            if (isCollected(player, "gold", base) || isCollected(player, "diamond", base) || isCollected(player, "end_portal", base)) n++;
        }
        return n;
    }

    /**
     * Total of the three variant counts; a base collected in all three variants counts three
     * times, and this total drives the milestone rewards.
     */
    private static int countCombined(Player player) {
        return count(player, "gold") + count(player, "diamond") + count(player, "end_portal");
    }

    /**
     * Membership test on the merged session and persistent set, using the normalized base; any
     * failure reads as not collected.
     */
    static boolean isCollected(Player player, String variant, String base) {
        try { return getUnlockSet(player, variant).contains(normalizeBase(base)); } catch (Throwable ignored) { return false; }
    }

    /**
     * The carried item is handled before the inventory, so a nav item on the cursor is acted on
     * before a general scan could clear it.
     */
    private static void scanPlayerInventory(Player player) {
        try {
            scanCarriedNav(player);
            scanPlayerInventoryNoCarried(player);
        } catch (Throwable ignored) { }
    }

    /**
     * Goes through every inventory slot. GUI preview items are emptied, since they must not
     * survive outside the dex, and every other non-empty stack is checked for shiny markers.
     */
    private static void scanPlayerInventoryNoCarried(Player player) {
        try {
            Object inv = callNoArg(player, "getInventory", "m_150109_");
            // 46 is used only if the inventory size cannot be read.
            int size = intValue(callNoArg(inv, "getContainerSize", "m_6643_"), 46);
            for (int i = 0; i < size; i++) {
                Object stack = call(inv, new String[]{"getItem", "m_8020_"}, new Class[]{int.class}, new Object[]{i});
                if (stack == null || bool(callNoArg(stack, "isEmpty", "m_41619_"))) continue;
                // Preview items are emptied without being scanned, so GUI icons named after
                // shinies never unlock anything.
                if (isPreviewStack(stack)) clearStack(stack);
                else scanStack(player, stack);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Acts only on a preview item held on the cursor. If a non-inventory menu is open and the item
     * has a nav tag, the dex is reopened and the cursor emptied. Any other preview item is
     * destroyed and the cursor emptied as well.
     */
    private static void scanCarriedNav(Player player) {
        try {
            Object menu = currentMenu(player);
            if (menu == null) return;
            Object carried = callNoArg(menu, "getCarried", "m_142621_");
            if (carried == null || bool(callNoArg(carried, "isEmpty", "m_41619_"))) return;
            if (!isPreviewStack(carried)) return; // never treat random carried items as GUI nav
            // handleDexNav empties the stack itself; emptying the cursor afterwards also clears
            // the client's view of the held item.
            if (isDexLikeOpen(player) && handleDexNav(player, carried)) {
                try { callAny(menu, new String[]{"setCarried", "m_150406_", "m_182414_"}, new Object[]{emptyStack()}); } catch (Throwable ignored) { }
                return;
            }
            // A preview item without a nav tag, or held with no dex-like menu open, is simply
            // removed.
            clearStack(carried);
            try { callAny(menu, new String[]{"setCarried", "m_150406_", "m_182414_"}, new Object[]{emptyStack()}); } catch (Throwable ignored) { }
        } catch (Throwable ignored) { }
    }

    /**
     * True whenever the current menu is not the player's own inventory menu, so any container
     * counts; callers that need the dex itself also check DEX_MENUS.
     */
    private static boolean isDexLikeOpen(Player player) {
        try {
            Object menu = currentMenu(player);
            if (menu == null) return false;
            String cls = menu.getClass().getName().toLowerCase(Locale.ROOT);
            if (cls.contains("inventorymenu")) return false;
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Reads every field on the player's class chain whose type name looks like a container menu
     * and prefers one that is not the inventory menu. This yields the open container when there is
     * one, or the inventory menu otherwise, and null if nothing is found.
     */
    private static Object currentMenu(Player player) {
        try {
            ArrayList<Object> candidates = new ArrayList<>();
            for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String tn = f.getType().getName().toLowerCase(Locale.ROOT);
                    if (!tn.contains("containermenu") && !tn.contains("abstractcontainer")) continue;
                    f.setAccessible(true);
                    Object v = f.get(player);
                    if (v != null) candidates.add(v);
                }
            }
            for (Object o : candidates) if (!o.getClass().getName().toLowerCase(Locale.ROOT).contains("inventorymenu")) return o;
            return candidates.isEmpty() ? null : candidates.get(0);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Finds a variant and base in a stack's lowercase text and unlocks them. Stacks without one of
     * the four marker words are ignored. The sources are tried in order: texture file name, then
     * the variant and base tags, then a "variant:base" marker, then a free-text guess for whatever
     * is still missing.
     */
    private static void scanStack(Player player, Object stack) {
        try {
            String all = stackText(stack).toLowerCase(Locale.ROOT);
            // Cheap filter that runs before any pattern matching; for example a plain diamond
            // sword's text has none of these words, so it never unlocks "diamond".
            if (!all.contains("prison") && !all.contains("gjsm") && !all.contains("goatjoshiny") && !all.contains("goatjo_shiny")) return;

            String variant = null, base = null;
            Matcher texture = TEXTURE_PATTERN.matcher(all);
            // For example "jogo_goatjo_diamond.png" gives base jogo and variant diamond.
            if (texture.find()) { base = normalizeBase(texture.group(1)); variant = normalizeVariant(texture.group(2)); }

            // Tag values found here replace the texture result, but only when the texture result
            // was incomplete.
            if (variant == null || base == null) {
                Matcher vm = VARIANT_TAG_PATTERN.matcher(all);
                Matcher bm = BASE_TAG_PATTERN.matcher(all);
                if (vm.find()) variant = normalizeVariant(vm.group(1));
                if (bm.find()) base = normalizeBase(bm.group(1));
            }
            if (variant == null || base == null) {
                Matcher m = MARKER_PATTERN.matcher(all);
                // For "galaxy:jogo", splitting the whole match on ":" gives "galaxy", which
                // normalizes to end_portal.
                if (m.find()) { variant = normalizeVariant(m.group(0).split(":")[0]); base = normalizeBase(m.group(1)); }
            }
            // The free-text fallbacks may still return null, and then nothing is unlocked.
            if (variant == null) variant = variantFromText(all);
            if (base == null || base.isEmpty()) base = baseFromText(all);
            if (variant != null && base != null) unlock(player, variant, base);
        } catch (Throwable ignored) { }
    }

    /**
     * Checked from the highest tier down, so text mentioning both "diamond" and "galaxy" gives
     * end_portal.
     */
    private static String variantFromText(String text) {
        String s = String.valueOf(text).toLowerCase(Locale.ROOT);
        if (s.contains("end_portal") || s.contains("end portal") || s.contains("galaxy")) return "end_portal";
        if (s.contains("diamond")) return "diamond";
        if (s.contains("gold")) return "gold";
        return null;
    }

    /**
     * Guesses a base from free text with spaces turned into underscores. Alias groups come first,
     * where any alias from index 1 on maps to the group's first entry. After that, dex bases are
     * tried longest first, in both raw and display-name form. Null means no match.
     */
    private static String baseFromText(String text) {
        try {
            String low = String.valueOf(text).toLowerCase(Locale.ROOT).replace(' ', '_');

            // Group order matters where aliases overlap; for example "sukuna_fushiguro" sits in
            // the meguna group, which is checked before the sukuna group.
            String[][] groups = new String[][]{
                    {"generic_cursed_spirits", "generic_cursed_spirit", "cursedspirit", "curesdspirit", "cursed_spirit", "cursedspirit_armoury", "cursedspirit_tsuchigumo"},
                    {"meguna", "megumi_sukuna", "fushiguro_megumi_sukuna", "sukuna_fushiguro"},
                    {"sukuna", "sukuna_perfect"},
                    {"gojo_satoru", "gojo_satoru_school", "gojo_satoru_school1", "gojo_satoru_school_days"},
                    {"itadori_yuji", "itadori_yuji_shibuya", "itadori_yuji_shinjuku", "yuji_shibuya", "yuji_shinjuku"},
                    {"okkotsu_yuta", "okkotsu_yuta_culling_game", "okkotsu_yuta_culling_game_arc", "yuta_culling_game"},
                    {"fushiguro_megumi", "fushiguro_megumi_shibuya", "megumi_shibuya"},
                    {"fushiguro_toji", "fushiguro_toji_bug", "toji_bug"},
                    {"zenin_maki", "zenin_maki_awaked", "zenin_maki_awakened", "maki_awakened", "maki_normal_body"},
                    {"zenin_naoya", "zenin_naoya_cursed_spirit", "naoya_cursed_spirit1", "naoya_cursed_spirit2", "naoya_cursed_spirit3", "naoya_cursed_spirit"},
                    {"zenin_ranta", "zenin_ranta2"},
                    {"rika", "rika2", "rika_2"},
                    {"hanami", "hanami_skin"},
                    {"dagon", "dagon1", "dagon2"},
                    {"ryu", "ishigori_ryu"},
                    {"kugisaki_nobara", "nobara_kugisaki"},
                    {"merged_beast_agito", "mergedbeastagito"},
                    {"divine_dog_totality", "divinedogtotality", "divinedogtotality_black"},
                    {"geto_suguru", "geto_suguru_school", "geto_suguru_school1"},
                    {"kurourushi", "kurourushi_animated"},
                    {"jogo", "jogo2"},
                    {"mahito", "mahito_phase2__body", "mahito_phase2_head", "mahitocar"},
                    {"kashimo_hajime", "kashimo_hajime_cursedtechnique"},
                    {"miguel", "miguel_dancer"},
                    {"miwa_kasumi", "miwa_kasumi_stolen"},
                    {"panda", "panda_normal", "panda_gorilla"},
                    {"smallpox_deity", "smallpox_deity_god"},
                    {"tigerfuneral", "tiger_funeral", "tigerfuneral_eye"},
                    {"mekamaru", "muta_kokichi"},
                    {"rozetsu", "rozetsu2", "rozetsu_shikigami", "rozetsu_shikigami_tenshadows", "rozetsu_shikigami_tenshadows_reinforce", "rozetsu_shikigami_vessel"}
            };
            // Only aliases are matched here; a text holding just a canonical name is found by the
            // registry pass below.
            for (String[] group : groups) {
                for (int i = 1; i < group.length; i++) {
                    if (low.contains(group[i])) return normalizeBase(group[0]);
                }
            }

            // Sorting longest first stops a short base that is part of a longer name from matching
            // before the longer one.
            ArrayList<String> registry = availableBases();
            Collections.sort(registry, new Comparator<String>() {
                @Override public int compare(String a, String b) {
                    return normalizeBase(b).length() - normalizeBase(a).length();
                }
            });
            for (String b : registry) {
                String nb = normalizeBase(b);
                if (nb.isEmpty()) continue;
                if (low.contains(nb)) return nb;
                // Display names are matched too; for example "meimei" is shown as "Mei Mei", so
                // text with "mei_mei" also matches.
                String nn = nice(nb).toLowerCase(Locale.ROOT).replace(' ', '_');
                if (!nn.isEmpty() && low.contains(nn)) return nb;
            }
            return null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Adds a normalized base to a variant's unlock set. Only the three variants, non-empty bases
     * not in BROKEN, and bases in the dex list are accepted. The save, log line and milestone
     * check happen only when the base is new, so repeated scans of the same stack do nothing.
     */
    private static void unlock(Player player, String variant, String base) {
        try {
            variant = normalizeVariant(variant);
            base = normalizeBase(base);
            if (!variant.equals("gold") && !variant.equals("diamond") && !variant.equals("end_portal")) return;
            if (BROKEN.contains(base) || base.isEmpty()) return;
            boolean valid = false;
            // Both sides are normalized, so a spelling such as "dagon1" still validates as
            // "dagon".
            for (String b : availableBases()) if (normalizeBase(b).equals(base)) { valid = true; break; }
            if (!valid) return;
            LinkedHashSet<String> set = getUnlockSet(player, variant);
            if (set.add(base)) {
                saveUnlockSet(player, variant, set);
                log("[GoatjoShinyDex] unlocked " + variant + ":" + base + " for " + safeName(player));
                checkMilestoneReward(player);
            }
        } catch (Throwable ignored) { }
    }


    /**
     * Grants one reward for each new multiple of ten in the combined count. The milestones already
     * handled are the larger of the persisted and session values. For example, with 1 already
     * handled and a total of 34, milestone 3 is reached and rewards for 20 and 30 are granted. The
     * new milestone is then written to persistent data.
     */
    private static void checkMilestoneReward(Player player) {
        try {
            int total = countCombined(player);
            // Integer division; totals 0 to 9 give milestone 0 and return with no reward.
            int milestone = total / 10;
            if (milestone <= 0) return;

            String key = playerKey(player);
            Object tag = callNoArg(player, "getPersistentData", "m_20088_");
            String rewardKey = "GoatjoShinyDex_CTRewardMilestones";
            int persisted = intValue(call(tag, new String[]{"getInt", "m_128451_"}, new Class[]{String.class}, new Object[]{rewardKey}), 0);
            Integer session = SESSION_REWARD_MILESTONES.get(key);
            int already = Math.max(persisted, session == null ? 0 : session);
            if (milestone <= already) return;

            // Mark first so a missing/invalid item cannot spam the same milestone every tick.
            SESSION_REWARD_MILESTONES.put(key, milestone);
            for (int m = already + 1; m <= milestone; m++) {
                boolean ok = grantRandomCtChanger(player, m * 10);
                log("[GoatjoShinyDex] milestone " + (m * 10) + " reward " + (ok ? "granted" : "failed") + " for " + safeName(player));
            }

            // A failed write is ignored here; the session value set above still blocks repeats
            // until the session ends.
            try { call(tag, new String[]{"putInt", "m_128405_"}, new Class[]{String.class, int.class}, new Object[]{rewardKey, milestone}); } catch (Throwable ignored) { }
        } catch (Throwable t) {
            log("[GoatjoShinyDex] milestone reward failed: " + root(t));
        }
    }

    private static boolean grantRandomCtChanger(Player player, int milestone) {
        // Try the give command first, then insert the item directly.
        try {
            int result = runServerCommand(player, "minecraft:give " + safeName(player) + " jujutsu_kaisen_gt_2:random_cursed_technique_book");
            // A command result above zero is taken as success; zero or less goes on to the next
            // method.
            if (result > 0) { milestoneSuccess(player, milestone); return true; }
        } catch (Throwable t) {
            log("[GoatjoShinyDex] milestone command without count failed: " + root(t));
        }
        try {
            int result = runServerCommand(player, "minecraft:give " + safeName(player) + " jujutsu_kaisen_gt_2:random_cursed_technique_book 1");
            if (result > 0) { milestoneSuccess(player, milestone); return true; }
        } catch (Throwable t) {
            log("[GoatjoShinyDex] milestone command with count failed: " + root(t));
        }
        try {
            if (directGiveRandomCtBook(player)) { milestoneSuccess(player, milestone); return true; }
        } catch (Throwable t) {
            log("[GoatjoShinyDex] direct GT book give failed: " + root(t));
        }
        send(player, "§cShiny Dex milestone reached, but the Random CT Changer reward failed. Check latest.log.");
        return false;
    }

    /**
     * Sends the milestone chat message and plays the celebration sounds; the milestone passed in
     * is the variant count, for example 20.
     */
    private static void milestoneSuccess(Player player, int milestone) {
        send(player, "§d§l✦ Shiny Dex Milestone! §7You reached §e" + milestone + "§7 shiny variants and earned a §bRandom CT Changer§7!");
        playMilestoneSound(player);
    }

    /**
     * Puts one reward book in the player's hands. The item is read from the mod's static item
     * holder or looked up by id. It goes into the inventory if possible, otherwise through
     * Player.addItem, and finally it is dropped at the player. False means no item or stack could
     * be made, or the drop call threw.
     */
    private static boolean directGiveRandomCtBook(Player player) throws Exception {
        Object item = null;
        try {
            Class<?> itemsClass = Class.forName("net.mcreator.jujutsukaisengt.init.JujutsuKaisenGt2ModItems");
            Field f = itemsClass.getField("RANDOM_CURSED_TECHNIQUE_BOOK");
            Object reg = f.get(null);
            item = callNoArg(reg, "get");
        } catch (Throwable t) {
            log("[GoatjoShinyDex] could not read GT RANDOM_CURSED_TECHNIQUE_BOOK RegistryObject: " + root(t));
        }
        // The id lookup in the item registry is the second way to find the item, used when the
        // holder field could not be read.
        if (item == null) item = registryItem("jujutsu_kaisen_gt_2:random_cursed_technique_book");
        if (item == null) return false;
        Object stack = makeStack(item);
        if (stack == null) return false;
        Object inv = callNoArg(player, "getInventory", "m_150109_");
        if (inv != null) {
            try {
                Object ok = callAny(inv, new String[]{"add", "m_36054_", "m_150079_"}, new Object[]{stack});
                if (ok instanceof Boolean && !((Boolean) ok)) {
                    // Not added; Player#addItem below tries again, then it is dropped.
                } else {
                    return true;
                }
            } catch (Throwable ignored) { }
        }
        try {
            Object ok = callAny(player, new String[]{"addItem", "m_36356_"}, new Object[]{stack});
            if (ok instanceof Boolean && !((Boolean) ok)) {
                // Drop if it could not fit.
            } else return true;
        } catch (Throwable ignored) { }
        try {
            // drop(stack, false) is the last step; a stack dropped here counts as delivered.
            callAny(player, new String[]{"drop", "m_7197_"}, new Object[]{stack, Boolean.FALSE});
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Builds a resource id through a one-string or two-string constructor and looks it up in
     * Forge's item registry. For the two-string form "a:b" is split into "a" and "b", and an id
     * without a colon gets an empty path. Null if no id could be built or the lookup failed.
     */
    private static Object registryItem(String id) {
        try {
            Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
            Object loc = null;
            for (Constructor<?> c : rl.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 1 && p[0] == String.class) { loc = c.newInstance(id); break; }
                if (p.length == 2 && p[0] == String.class && p[1] == String.class) {
                    String[] split = id.split(":", 2);
                    loc = c.newInstance(split[0], split.length > 1 ? split[1] : "");
                    break;
                }
            }
            if (loc == null) return null;
            Class<?> forge = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object items = forge.getField("ITEMS").get(null);
            return callAny(items, new String[]{"getValue", "m_6612_"}, new Object[]{loc});
        } catch (Throwable t) {
            log("[GoatjoShinyDex] registry item lookup failed for " + id + ": " + root(t));
            return null;
        }
    }

    /**
     * Uses the first public ItemStack constructor taking just the item, or the item and an int
     * count of 1. Which one is used depends on reflection's constructor order. Null if neither
     * fits.
     */
    private static Object makeStack(Object item) throws Exception {
        Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
        for (Constructor<?> c : stackClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 1 && item != null && p[0].isInstance(item)) return c.newInstance(item);
            if (p.length == 2 && item != null && p[0].isInstance(item) && (p[1] == int.class || p[1] == Integer.TYPE)) return c.newInstance(item, 1);
        }
        return null;
    }

    /**
     * The second sound runs even if the first one fails, since each has its own try.
     */
    private static void playMilestoneSound(Player player) {
        // Vanilla advancement sound. Wrapped so missing selectors cannot crash the reward.
        try { runServerCommand(player, "minecraft:playsound minecraft:ui.toast.challenge_complete player " + safeName(player) + " ~ ~ ~ 1 1"); } catch (Throwable ignored) { }
        try { runServerCommand(player, "minecraft:playsound minecraft:entity.player.levelup player " + safeName(player) + " ~ ~ ~ 0.8 1.2"); } catch (Throwable ignored) { }
    }

    /**
     * Runs a command as the player with permission level 4 if withPermission is available. The
     * listed command method names are tried first, then any public method taking (source, String).
     * It returns that method's int result, and throws if there is no server, source or commands
     * object, or no method fits.
     */
    private static int runServerCommand(Player player, String command) throws Exception {
        Object server = callNoArg(player, "getServer", "m_20194_");
        if (server == null) throw new IllegalStateException("player has no server");
        Object stack = callNoArg(player, "createCommandSourceStack", "m_20203_");
        if (stack == null) throw new IllegalStateException("player has no command source stack");
        // If raising the permission fails, the player's own source is used unchanged.
        try { stack = callAny(stack, new String[]{"withPermission", "m_81372_"}, new Object[]{4}); } catch (Throwable ignored) { }
        Object commands = callNoArg(server, "getCommands", "m_129892_");
        if (commands == null) throw new IllegalStateException("server has no commands object");
        ArrayList<Method> methods = new ArrayList<>();
        for (Method m : commands.getClass().getMethods()) methods.add(m);
        String[] names = new String[]{"performPrefixedCommand", "m_242674_", "performCommand", "m_82117_"};
        for (String name : names) {
            for (Method m : methods) {
                if (!m.getName().equals(name)) continue;
                Integer r = tryCommandMethod(commands, m, stack, command);
                if (r != null) return r;
            }
        }
        // Methods already tried by name are tried again here; they fail the same way and return
        // null.
        for (Method m : methods) {
            Integer r = tryCommandMethod(commands, m, stack, command);
            if (r != null) return r;
        }
        throw new IllegalStateException("no compatible command method");
    }

    /**
     * Calls a method that takes (command source, String). A numeric result is returned as an int,
     * and a null result, as from a void method, counts as 1. Null means the method does not fit or
     * threw, so the caller tries the next one.
     */
    private static Integer tryCommandMethod(Object commands, Method m, Object stack, String command) {
        try {
            if (m.getParameterCount() != 2) return null;
            Class<?>[] p = m.getParameterTypes();
            if (!p[0].isInstance(stack) || p[1] != String.class) return null;
            m.setAccessible(true);
            Object result = m.invoke(commands, stack, command);
            if (result instanceof Number) return ((Number) result).intValue();
            return result == null ? 1 : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * UUID string when available, so the key stays the same across renames; otherwise the display
     * name.
     */
    private static String playerKey(Player player) {
        try {
            Object uuid = callNoArg(player, "getUUID", "m_20148_");
            if (uuid != null) return String.valueOf(uuid);
        } catch (Throwable ignored) { }
        return safeName(player);
    }

    /**
     * Returns the player's session map, creating an empty one on first use.
     */
    private static Map<String, LinkedHashSet<String>> playerCache(Player player) {
        String key = playerKey(player);
        Map<String, LinkedHashSet<String>> map = SESSION_UNLOCKS.get(key);
        if (map == null) { map = new ConcurrentHashMap<>(); SESSION_UNLOCKS.put(key, map); }
        return map;
    }

    /**
     * Builds the current unlocks for a variant as the union of the session set and the comma list
     * in persistent data. The union is written back into the session cache. The caller gets a
     * separate copy, so changes must go through saveUnlockSet.
     */
    private static LinkedHashSet<String> getUnlockSet(Player player, String variant) {
        variant = normalizeVariant(variant);
        Map<String, LinkedHashSet<String>> cache = playerCache(player);
        LinkedHashSet<String> session = cache.get(variant);
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (session != null) out.addAll(session);
        try {
            Object tag = callNoArg(player, "getPersistentData", "m_20088_");
            // A missing key is read as an empty string, and readSet turns that into no entries.
            out.addAll(readSet(str(call(tag, new String[]{"getString", "m_128461_"}, new Class[]{String.class}, new Object[]{key(variant)}))));
        } catch (Throwable ignored) { }
        cache.put(variant, new LinkedHashSet<>(out));
        return out;
    }

    /**
     * Stores a copy in the session cache and writes the comma list to persistent data; a failed
     * write is logged, and the unlocks then last only for the session.
     */
    private static void saveUnlockSet(Player player, String variant, LinkedHashSet<String> set) {
        variant = normalizeVariant(variant);
        LinkedHashSet<String> clone = new LinkedHashSet<>(set);
        playerCache(player).put(variant, clone);
        try {
            Object tag = callNoArg(player, "getPersistentData", "m_20088_");
            call(tag, new String[]{"putString", "m_128359_"}, new Class[]{String.class, String.class}, new Object[]{key(variant), writeSet(clone)});
        } catch (Throwable t) { log("[GoatjoShinyDex] persistent save failed for " + safeName(player) + " " + variant + ": " + root(t)); }
    }

    /**
     * Persistent key per variant, for example "GoatjoShinyDex_end_portal".
     */
    private static String key(String variant) {
        return "GoatjoShinyDex_" + normalizeVariant(variant);
    }

    /**
     * Splits on commas, trims and normalizes each part, and drops empties; for example "
     * jogo,,Dagon1" gives {jogo, dagon}. Null gives an empty set.
     */
    private static LinkedHashSet<String> readSet(String raw) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (raw == null) return out;
        for (String part : raw.split(",")) {
            String base = normalizeBase(part.trim());
            if (!base.isEmpty()) out.add(base);
        }
        return out;
    }

    /**
     * Inverse of readSet; for example {jogo, mahito} gives "jogo,mahito" in insertion order.
     */
    private static String writeSet(LinkedHashSet<String> set) {
        return String.join(",", set);
    }

    /**
     * Lowercases and turns spaces into underscores, then maps galaxy, endportal and netherite to
     * end_portal; for example "End Portal" gives "end_portal". Other names pass through unchanged.
     */
    private static String normalizeVariant(String variant) {
        variant = String.valueOf(variant).toLowerCase(Locale.ROOT).replace(' ', '_');
        if (variant.equals("galaxy") || variant.equals("endportal")) return "end_portal";
        if (variant.equals("netherite")) return "end_portal";
        return variant;
    }

    private static String normalizeBase(String base) {
        // Rika spellings are joined before other characters are stripped; for example "Rika 2"
        // becomes "rika_2", then "rika2", and the checks below turn that into "rika". Anything
        // outside a-z, 0-9 and underscore is removed.
        base = String.valueOf(base).toLowerCase(Locale.ROOT).replace(' ', '_').replace("rika_2", "rika2").replace("rika2entity", "rika2").replace("rikaentity", "rika").replaceAll("[^a-z0-9_]", "");
        if (base.isEmpty()) return base;

        // Group cursed armor/entity variants into one dex page so the GUI stays compact.

        if (base.startsWith("cursedspirit") || base.startsWith("curesdspirit") || base.startsWith("cursed_spirit") || base.startsWith("cursedspirit_")) return "generic_cursed_spirits";
        // Every base starting with a cursed-spirit prefix becomes the single generic entry, and
        // this check runs before all the exact matches below.
        if (base.equals("sukuna_perfect")) return "sukuna";
        if (base.equals("sukuna_fushiguro") || base.equals("fushiguro_megumi_sukuna") || base.equals("megumi_sukuna")) return "meguna";
        if (base.equals("gojo_satoru_school") || base.equals("gojo_satoru_school1") || base.equals("gojo_satoru_school_days")) return "gojo_satoru";
        if (base.equals("itadori_yuji_shibuya") || base.equals("itadori_yuji_shinjuku")) return "itadori_yuji";
        if (base.equals("okkotsu_yuta_culling_game") || base.equals("okkotsu_yuta_culling_game_arc")) return "okkotsu_yuta";
        if (base.equals("fushiguro_megumi_shibuya")) return "fushiguro_megumi";
        if (base.equals("fushiguro_toji_bug")) return "fushiguro_toji";
        if (base.equals("zenin_maki_awaked") || base.equals("zenin_maki_awakened") || base.equals("maki_normal_body")) return "zenin_maki";
        if (base.equals("ishigori_ryu")) return "ryu";
        if (base.equals("zenin_naoya_cursed_spirit") || base.equals("naoya_cursed_spirit1") || base.equals("naoya_cursed_spirit2") || base.equals("naoya_cursed_spirit3")) return "zenin_naoya";
        if (base.equals("rika2") || base.equals("rika_2")) return "rika";
        if (base.equals("hanami_skin")) return "hanami";
        if (base.equals("dagon1") || base.equals("dagon2")) return "dagon";
        if (base.equals("nobara_kugisaki")) return "kugisaki_nobara";
        if (base.equals("mergedbeastagito") || base.equals("merged_beast_agito")) return "merged_beast_agito";
        // These joined spellings map onto names in BROKEN, so unlock rejects them afterwards.
        if (base.equals("divinedogblack")) return "divine_dog_black";
        if (base.equals("divinedogwhite")) return "divine_dog_white";
        if (base.equals("divinedogtotality") || base.equals("divinedogtotality_black")) return "divine_dog_totality";
        if (base.equals("maxelephant")) return "max_elephant";
        if (base.equals("rounddeer")) return "round_deer";
        if (base.equals("piercingox")) return "piercing_ox";
        if (base.equals("greatserpent") || base.equals("great_serpent") || base.equals("serpent") || base.equals("serpant")) return "great_serpent";
        if (base.equals("yamata_no_orochi") || base.equals("yamata_no_orochi_light")) return "great_serpent";
        if (base.equals("tiger_funeral") || base.equals("tigerfuneral_eye")) return "tigerfuneral";
        if (base.equals("cursed_spirit_grade_04")) return "kurourushi";
        if (base.equals("cursed_spirit_grade_13")) return "rainbow_dragon";
        if (base.equals("cursed_spirit_grade_05")) return "smallpox_deity";
        if (base.equals("curse_user")) return "curseuser1";
        if (base.equals("geto_suguru_school") || base.equals("geto_suguru_school1")) return "geto_suguru";
        if (base.equals("generic_cursed_spirit")) return "generic_cursed_spirits";
        if (base.equals("jogo2")) return "jogo";
        if (base.equals("kurourushi_animated")) return "kurourushi";
        if (base.equals("smallpox_deity_god")) return "smallpox_deity";
        if (base.equals("mahito_phase2__body") || base.equals("mahito_phase2_head") || base.equals("mahitocar")) return "mahito";
        if (base.equals("panda_normal") || base.equals("panda_gorilla")) return "panda";
        if (base.equals("miguel_dancer")) return "miguel";
        if (base.equals("miwa_kasumi_stolen")) return "miwa_kasumi";
        if (base.equals("kashimo_hajime_cursedtechnique")) return "kashimo_hajime";
        if (base.equals("mekamaru") || base.equals("muta_kokichi")) return "mekamaru";
        if (base.equals("zenin_ranta2")) return "zenin_ranta";
        if (base.equals("rozetsu2") || base.equals("rozetsu_shikigami") || base.equals("rozetsu_shikigami_tenshadows") || base.equals("rozetsu_shikigami_tenshadows_reinforce") || base.equals("rozetsu_shikigami_vessel")) return "rozetsu";
        return base;
    }

    /**
     * end_portal is shown as "Galaxy"; other variants get a capital first letter, for example
     * "diamond" becomes "Diamond".
     */
    private static String title(String variant) {
        variant = normalizeVariant(variant);
        return variant.equals("end_portal") ? "Galaxy" : Character.toUpperCase(variant.charAt(0)) + variant.substring(1);
    }

    /**
     * Display name for a base: fixed overrides first, otherwise each underscore-separated word is
     * capitalized.
     */
    private static String nice(String base) {
        base = normalizeBase(base);
        if (base.equals("generic_cursed_spirits")) return "Generic Cursed Spirits";
        if (base.equals("geto_suguru")) return "Geto Suguru";
        if (base.equals("meguna")) return "Meguna";
        if (base.equals("rika")) return "Rika";
        if (base.equals("ryu")) return "Ryu";
        if (base.equals("hanami")) return "Hanami";
        if (base.equals("dagon")) return "Dagon";
        if (base.equals("curseuser1")) return "Curse User";
        if (base.equals("divine_dog_totality")) return "Divine Dog Totality";
        if (base.equals("meimei")) return "Mei Mei";
        if (base.equals("mekamaru")) return "Mechamaru";
        if (base.equals("modulo_yuji")) return "Modulo Yuji";
        if (base.equals("stevensonscreen")) return "StevenScreen";
        // For example "merged_beast_agito" becomes "Merged Beast Agito"; empty parts from double
        // underscores are skipped.
        String[] parts = base.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    /**
     * Plain text of the player's name, or the object's toString if the calls fail; it is used in
     * logs and in give and playsound commands.
     */
    private static String safeName(Object player) {
        try { Object name = callNoArg(callNoArg(player, "getName", "m_5446_"), "getString", "m_130668_"); return String.valueOf(name); }
        catch (Throwable ignored) { return String.valueOf(player); }
    }

    /**
     * Returns the first static field of Items whose text contains the wanted name, trying the
     * names in order as fallbacks. The match is by substring, so which item is found can depend on
     * field order. Null if nothing matches.
     */
    private static Object item(String... names) {
        try {
            Class<?> items = Class.forName("net.minecraft.world.item.Items");
            for (String wanted : names) {
                for (Field f : items.getFields()) {
                    try {
                        Object it = f.get(null);
                        if (String.valueOf(it).toLowerCase(Locale.ROOT).contains(wanted)) return it;
                    } catch (Throwable ignored) { }
                }
            }
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Makes a one-item stack with a custom hover name and the preview tag. A null item becomes
     * paper. Null is returned if no stack could be built.
     */
    private static Object named(Object item, String name) {
        try {
            Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
            if (item == null) item = item("paper");
            Object stack = null;
            for (Constructor<?> c : stackClass.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 1 && item != null && p[0].isInstance(item)) { stack = c.newInstance(item); break; }
            }
            if (stack == null) return null;
            Object component = component(name);
            for (Method m : stackClass.getMethods()) {
                if ((m.getName().equals("setHoverName") || m.getName().equals("m_41714_")) && m.getParameterCount() == 1 && (component == null || m.getParameterTypes()[0].isInstance(component))) { m.invoke(stack, component); break; }
            }
            // Every GUI stack gets the preview tag, which is how the inventory scan recognizes and
            // removes icons that leave the menu.
            setTagString(stack, "GoatjoDexPreview", "1");
            return stack;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Makes a plain text chat component through the first static one-String method found among the
     * listed names, or null if none exists.
     */
    private static Object component(String s) throws Exception {
        Class<?> comp = Class.forName("net.minecraft.network.chat.Component");
        for (String method : new String[]{"literal", "m_237113_", "m_237110_", "m_237115_"}) {
            for (Method m : comp.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) return m.invoke(null, s);
            }
        }
        return null;
    }

    /**
     * Null stacks and slots outside 0 to 53 are ignored, so a missing item never throws while a
     * page is being filled.
     */
    private static void setItem(Object container, int slot, Object stack) {
        try {
            if (stack == null) return;
            if (slot < 0 || slot >= MENU_SLOTS) return;
            callAny(container, new String[]{"setItem", "m_6836_"}, new Object[]{slot, stack});
        } catch (Throwable ignored) { }
    }


    /**
     * Same as component, but returns null instead of throwing; getDisplayName relies on this.
     */
    private static Object safeComponent(String s) {
        try { return component(s); } catch (Throwable ignored) { return null; }
    }

    /**
     * Writes a string into the stack's tag, creating the tag if it has none; failures are ignored.
     */
    private static void setTagString(Object stack, String key, String value) {
        try {
            if (stack == null) return;
            Object tag = callNoArg(stack, "getOrCreateTag", "m_41784_");
            if (tag == null) return;
            call(tag, new String[]{"putString", "m_128359_"}, new Class[]{String.class, String.class}, new Object[]{key, value});
        } catch (Throwable ignored) { }
    }

    /**
     * Detected from the stack's text, which includes its tag, so any stack holding the
     * GoatjoDexPreview key counts.
     */
    private static boolean isPreviewStack(Object stack) {
        try { return stackText(stack).toLowerCase(Locale.ROOT).contains("goatjodexpreview"); } catch (Throwable ignored) { return false; }
    }

    /**
     * Setting the count to 0 makes the stack empty in place, so the slot or cursor holding it is
     * cleared.
     */
    private static void clearStack(Object stack) {
        try { callAny(stack, new String[]{"setCount", "m_41764_"}, new Object[]{0}); } catch (Throwable ignored) { }
    }

    /**
     * Finds the shared empty ItemStack as the first static ItemStack field that reports isEmpty;
     * null if none is found.
     */
    private static Object emptyStack() {
        try {
            Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
            for (Field f : stackClass.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && stackClass.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v != null && bool(callNoArg(v, "isEmpty", "m_41619_"))) return v;
                }
            }
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Sends a chat message; false asks for the chat area rather than the action bar.
     */
    private static void send(Object player, String text) {
        try {
            Object component = component(text);
            callAny(player, new String[]{"displayClientMessage", "m_5661_"}, new Object[]{component, Boolean.FALSE});
        } catch (Throwable ignored) { }
    }

    /**
     * Joins the stack's toString, item, hover name and tag, one per line, so every marker pattern
     * can search a single string; parts that fail are left out.
     */
    private static String stackText(Object stack) {
        StringBuilder sb = new StringBuilder(String.valueOf(stack)).append('\n');
        try { sb.append(callNoArg(stack, "getItem", "m_41720_")).append('\n'); } catch (Throwable ignored) { }
        try { sb.append(callNoArg(callNoArg(stack, "getHoverName", "m_41786_"), "getString", "m_130668_")).append('\n'); } catch (Throwable ignored) { }
        try { sb.append(callNoArg(stack, "getTag", "m_41783_")).append('\n'); } catch (Throwable ignored) { }
        return sb.toString();
    }

    /**
     * callAny with no arguments.
     */
    private static Object callNoArg(Object target, String... names) throws Exception {
        return callAny(target, names, new Object[0]);
    }

    /**
     * Calls the first public method, in getMethods order, that has one of the names, the right
     * argument count and compatible types. A null argument fits any parameter, and primitives are
     * checked through their wrappers. Null is returned both when nothing matches and when the
     * method returns null.
     */
    private static Object callAny(Object target, String[] names, Object[] args) throws Exception {
        Method[] methods = target.getClass().getMethods();
        for (Method m : methods) {
            for (String name : names) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                Class<?>[] p = m.getParameterTypes();
                boolean ok = true;
                // For example an Integer slot index fits an int parameter because wrap maps int to
                // Integer.
                for (int i = 0; i < args.length; i++) if (args[i] != null && !wrap(p[i]).isInstance(args[i])) ok = false;
                if (!ok) continue;
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        return null;
    }

    /**
     * Tries an exact getMethod with the given types for the first name. If that lookup fails, it
     * falls back to callAny over all names with looser matching.
     */
    private static Object call(Object target, String[] names, Class<?>[] types, Object[] args) throws Exception {
        try { for (String name : names) { Method m = target.getClass().getMethod(name, types); m.setAccessible(true); return m.invoke(target, args); } } catch (Throwable ignored) { }
        return callAny(target, names, args);
    }

    /**
     * Maps a primitive parameter type to its wrapper so isInstance can test boxed arguments.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == long.class) return Long.class;
        return c;
    }
    /**
     * Numbers are converted to int; anything else, null included, gives the default.
     */
    private static int intValue(Object o, int def) { return o instanceof Number ? ((Number)o).intValue() : def; }
    /**
     * Unwraps one level of InvocationTargetException so logs show the real cause.
     */
    private static Throwable root(Throwable t) { if (t instanceof InvocationTargetException && ((InvocationTargetException)t).getTargetException() != null) return ((InvocationTargetException)t).getTargetException(); return t; }

    /**
     * Only a Boolean true counts; null and other types are false.
     */
    private static boolean bool(Object o) { return o instanceof Boolean && (Boolean) o; }
    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }
    /**
     * Logs through the command bridge and falls back to standard output if that throws.
     */
    private static void log(String s) { try { GoatjoShinyDexCommandBridge.log(s); } catch (Throwable ignored) { System.out.println(s); } }
}
