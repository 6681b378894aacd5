/*
 * Turns some mobs of the jujutsucraft mod into rare shiny variants and adds a command to summon
 * them. At class load it scans its own jar or folder for entity textures with gold, diamond,
 * end-portal or netherite suffixes; those base names decide which mobs may roll. When a mob joins
 * a level on the server it either restores a variant already recorded in its persistent data or
 * rolls new odds read from a properties file. It then swaps the texture to the suffixed one and
 * stores the variant, base texture, full texture and display title as tags. Each later tick turns
 * that suffix into client dust particles or server-side sound timing. Item tooltips and the
 * /goatjoshiny summon path read and write the same tags, and nearly every game call goes through
 * reflection that returns null or a default on failure.
 */
package com.fenralio.shinymobs;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge builds one instance of this class from the mod annotation; its constructor reads the
 * config and then registers this instance and the other handlers on the event bus.
 */
@Mod("goatjo_shiny_mobs")
public final class GoatjoShinyMobsMod {
    public static final String MODID = "goatjo_shiny_mobs";

    /**
     * Persistent-data keys written by applyVariant and read back on join and in tooltips: the
     * variant word, the texture name without suffix, the suffixed texture, and the title shown to
     * players.
     */
    private static final String TAG_VARIANT = "GoatjoShinyVariant";
    private static final String TAG_BASE_TEXTURE = "GoatjoShinyBaseTexture";
    private static final String TAG_TEXTURE = "GoatjoShinyTexture";
    private static final String TAG_DISPLAY = "GoatjoShinyDisplayName";

    // Persistent entity-instance tags.
    private static final String TAG_SPAWN_SOUND = "GoatjoShinySpawnSoundPlayed";
    /**
     * Holds an epoch time in milliseconds; a missing key reads back as 0, which the tick handler
     * treats as due at once.
     */
    private static final String TAG_AMBIENT_NEXT_MS = "GoatjoShinyNextAmbientMs";

    /**
     * One-in-X spawn odds, used only by rollVariant; loadConfig replaces these defaults, and
     * parsePositive keeps each value at 1 or more.
     */
    private static int goldOneIn = 500;
    private static int diamondOneIn = 2500;
    private static int endPortalOneIn = 10000;

    /**
     * Filled once, during class initialisation, before the constructor runs loadConfig; it holds
     * base names such as "gojo_satoru" for which a suffixed texture ships, and onEntityJoin rolls
     * only mobs whose current texture is in this set.
     */
    private static final Set<String> SUPPORTED_TEXTURES = loadSupportedTextures();

    private static final Set<Integer> CLIENT_SPAWN_SOUND_PLAYED =
            Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Lower-case fragments tested with contains against the entity's simple class name, so any
     * class whose name holds one of them anywhere, for example "BlueEntity", is never made shiny.
     */
    private static final Set<String> EXCLUDED_CLASS_WORDS = new HashSet<String>(Arrays.asList(
            "projectile", "bullet", "slash", "sweep", "strike", "domain", "barrier",
            "effect", "particle", "arrow", "knife", "nail", "skull", "ball",
            "blue", "red", "purple", "blackhole", "door", "car", "truck"
    ));

    /**
     * Each row pairs a registry path, prefixed with "jujutsucraft:" when summoning, with the base
     * texture the variant suffix is added to; the command picks rows uniformly, so a row listed
     * six times, as nue is, is six times as likely to be drawn, 6 of 53.
     */
    private static final String[][] COMMAND_POOL = new String[][]{
            {"sukuna", "sukuna"},
            {"sukuna_perfect", "sukuna_perfect"},
            {"sukuna_fushiguro", "fushiguro_megumi_sukuna"},
            {"gojo_satoru", "gojo_satoru"},
            {"gojo_satoru_school_days", "gojo_satoru_school"},
            {"itadori_yuji", "itadori_yuji"},
            {"itadori_yuji_shibuya", "itadori_yuji"},
            {"itadori_yuji_shinjuku", "itadori_yuji"},
            {"okkotsu_yuta", "okkotsu_yuta"},
            {"okkotsu_yuta_culling_game", "okkotsu_yuta_culling_game_arc"},
            {"fushiguro_megumi", "fushiguro_megumi"},
            {"fushiguro_megumi_shibuya", "fushiguro_megumi"},
            {"fushiguro_toji", "fushiguro_toji"},
            {"fushiguro_toji_bug", "fushiguro_toji_bug"},
            {"zenin_maki", "zenin_maki"},
            {"zenin_maki_culling_game", "zenin_maki_awaked"},
            {"nobara_kugisaki", "kugisaki_nobara"},
            {"todo_aoi", "todo_aoi"},
            {"nanami_kento", "nanami_kento"},
            {"inumaki_toge", "inumaki_toge"},
            {"kashimo_hajime", "kashimo_hajime"},
            {"ryu", "ryu"},
            {"ishigori_ryu", "ryu"},
            {"uro_takako", "uro_takako"},
            {"uraume", "uraume"},
            {"higuruma_hiromi", "higuruma_hiromi"},
            {"kusakabe_atsuya", "kusakabe_atsuya"},
            {"zenin_ogi", "zenin_ogi"},
            {"zenin_naoya", "zenin_naoya"},
            {"mahito", "mahito"},
            {"jogo", "jogo"},
            {"hanami", "hanami_skin"},
            {"dagon", "dagon2"},
            {"choso", "choso"},
            {"kechizu", "kechizu"},
            {"eso", "eso"},
            {"zenin_naoya_cursed_spirit", "naoya_cursed_spirit1"},
            {"rika", "rika"},
            {"rika_2", "rika2"},
            {"eight_handled_sword_divergent_sila_divine_general_mahoraga", "mahoraga"},
            {"merged_beast_agito", "merged_beast_agito"},
            {"nue", "nue"},
            {"nue", "nue"},
            {"nue", "nue"},
            {"nue", "nue"},
            {"nue", "nue"},
            {"nue", "nue"},
            {"tiger_funeral", "tigerfuneral"},
            {"cursed_spirit_grade_04", "kurourushi"},
            {"cursed_spirit_grade_13", "rainbow_dragon"},
            {"cursed_spirit_grade_05", "smallpox_deity"},
            {"transfigured_human", "transfigured_human"},
            {"curse_user", "curseuser1"}
    };

    /**
     * The config must load first so the odds fields hold their final values before any join event
     * can reach rollVariant.
     */
    public GoatjoShinyMobsMod() {
        loadConfig();
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new GoatjoMegumiShinyUnlockHandler());

        System.out.println("[GoatjoShiny] Loaded v1.9.0 single spawn cue + non-overlapping ambient shimmer. Supported texture bases=" + SUPPORTED_TEXTURES.size());

        MinecraftForge.EVENT_BUS.register(GoatjoEndRodExtraParticleFix.class);

        MinecraftForge.EVENT_BUS.register(GoatjoRuntimeTenShadowsFix.class);

        MinecraftForge.EVENT_BUS.register(GoatjoShinyDex.class);

        MinecraftForge.EVENT_BUS.register(GoatjoBrokenTenShadowsCleanup.class);

        System.out.println("[GoatjoShinyDex] explicitly registered Dex + broken Ten Shadows cleanup handlers");
    }

    /**
     * Server-side only: on the client isClientSide returns early, and the texture change made here
     * reaches clients through whatever sync the entity's own setTexture does.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        try {
            Entity entity = event.getEntity();
            if (entity == null || isClientSide(entity) || !isValidJujutsuMob(entity)) return;

            String texture = callString(entity, "getTexture");
            if (isBlank(texture)) return;

            Object tag = call(entity, "getPersistentData");
            if (tag == null) return;

            String existingVariantTexture = tagGetString(tag, TAG_TEXTURE);
            String existingVariant = tagGetString(tag, TAG_VARIANT);
            String existingBase = tagGetString(tag, TAG_BASE_TEXTURE);

            // A stored TAG_TEXTURE marks a mob that was made shiny before, for instance one
            // reloaded from disk; that path restores the look and never rolls again.
            ParsedVariant currentVariant = parseVariantTexture(isBlank(existingVariantTexture) ? texture : existingVariantTexture);
            if (currentVariant != null && !isBlank(existingVariantTexture)) {
                String variant = currentVariant.variant;
                // The stored base wins over the parsed one, so a mob whose live texture has
                // drifted still maps back to the base that was first rolled.
                String base = !isBlank(existingBase) ? existingBase : currentVariant.baseTexture;
                // Rebuilding from the variant also converts an old "_goatjo_netherite" texture,
                // since parseVariantTexture maps that suffix to "gold": "jogo_goatjo_netherite"
                // becomes "jogo_goatjo_gold".
                String newTexture = base + suffixForVariant(variant);
                String display = variantTitle(variant) + " " + displayNameForEntity(entity, base);

                if (!newTexture.equals(texture)) {
                    call(entity, "setTexture", new Class<?>[]{String.class}, new Object[]{newTexture});
                }

                // When texture, variant and base all match the stored tags, nothing is rewritten;
                // otherwise all four tags are rewritten together so they stay consistent.
                if (newTexture.equals(existingVariantTexture)
                        && variant.equals(existingVariant)
                        && base.equals(existingBase)) {
                    return;
                }

                tagPutString(tag, TAG_VARIANT, variant);
                tagPutString(tag, TAG_BASE_TEXTURE, base);
                tagPutString(tag, TAG_TEXTURE, newTexture);
                tagPutString(tag, TAG_DISPLAY, display);
                return;
            }

            if (GoatjoPrisonNoShinyRoll.shouldSkipAutoRoll(event)) return;
            // The live texture must equal a base name exactly; a suffixed texture without stored
            // tags, or a mob with no shiny art, is skipped here.
            if (!SUPPORTED_TEXTURES.contains(texture)) return;

            // Null means the mob stays normal; with the default odds most joins end here.
            String variant = rollVariant();
            if (variant == null) return;

            String display = displayNameForEntity(entity, texture);
            // Example: base "mahito" rolled "diamond" becomes texture "mahito_goatjo_diamond" with
            // display tag "Diamond Mahito", or whatever name displayNameForEntity finds in the
            // registry.
            applyVariant(entity, tag, texture, variant, display);

            // Spawn cue is still pending; the first ambient shimmer waits 4.5 seconds.
            tagPutBoolean(tag, TAG_SPAWN_SOUND, false);
            tagPutLong(tag, TAG_AMBIENT_NEXT_MS, System.currentTimeMillis() + 4500L);
        } catch (Throwable ignored) {}
    }

    /**
     * Runs on both sides for every living entity; the variant is read from the texture suffix
     * alone, so any mob wearing a suffixed texture sparkles whether or not it carries the tags.
     */
    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        try {
            Entity entity = event.getEntity();
            if (entity == null || !isValidJujutsuMob(entity)) return;

            String texture = callString(entity, "getTexture");
            ParsedVariant parsed = parseVariantTexture(texture);
            if (parsed == null) return;

            // The client does only visuals and never touches persistent data, which keeps the
            // sound timing in the server's copy of the tags.
            if (isClientSide(entity)) {
                spawnClientParticles(entity, parsed.variant);
                return;
            }

            Object tag = call(entity, "getPersistentData");
            if (tag == null) return;

            // A missing flag reads as false, so any shiny mob without the flag gets the spawn cue
            // once on its first server tick; setting the flag before returning stops it from
            // repeating.
            if (!tagGetBoolean(tag, TAG_SPAWN_SOUND)) {
                playShinySpawnSound(entity, parsed.variant);
                tagPutBoolean(tag, TAG_SPAWN_SOUND, true);
                tagPutLong(tag, TAG_AMBIENT_NEXT_MS, System.currentTimeMillis() + 4500L);
                return;
            }

            long now = System.currentTimeMillis();
            long nextAmbientMs = tagGetLong(tag, TAG_AMBIENT_NEXT_MS);
            // Example: with now at 10,000 ms the next twinkle is due between 14,300 and 15,199 ms,
            // since nextLong(900) yields 0 to 899.
            if (nextAmbientMs <= 0L || now >= nextAmbientMs) {
                playAmbientSparkleSound(entity, parsed.variant);
                // About 4.3-5.2 seconds between twinkles.
                tagPutLong(tag, TAG_AMBIENT_NEXT_MS, now + 4300L + ThreadLocalRandom.current().nextLong(900L));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Adds a bracketed, blue line such as "[Gold Gojo Satoru]" to items whose stack data carries a
     * stored entity, such as spawn eggs or captured-mob items.
     */
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        try {
            ItemStack stack = event.getItemStack();
            if (stack == null) return;

            // m_41783_ is tried first, and a null result, whether from a missing tag or a failed
            // call, ends the handler with no tooltip change.
            Object stackTag = call(stack, "m_41783_");
            if (stackTag == null || !tagContains(stackTag, "EntityData")) return;

            Object entityData = tagGetCompound(stackTag, "EntityData");
            if (entityData == null) return;

            String display = findDisplayInStoredEntityData(entityData);
            if (isBlank(display)) return;

            List tooltip = event.getToolTip();
            if (tooltip == null) return;

            Object component = literal("[" + display + "]");
            if (component != null) {
                tooltip.add(component);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds /goatjoshiny with a summon branch taking random, gold, diamond, endportal or
     * end_portal, plus the same choices directly under the root; a null forced variant means the
     * odds in randomVariantOr.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        boolean hasDispatcher = true;
        // hasDispatcher is set false only on a null dispatcher, so an exception while building the
        // tree still lets the sound-system hook run below.
        try {
            CommandDispatcher dispatcher = event.getDispatcher();
            if (dispatcher == null) {
                hasDispatcher = false;
            } else {
                Object root = literalCommand("goatjoshiny");
                // The requirement sits on the summon node, and Brigadier checks each node's
                // requirement while parsing, so every child under summon is gated by it; the
                // root-level choices carry their own requirement.
                Object summon = requiresOperator(literalCommand("summon"));
                executes(summon, makeBrigadierCommand(null));
                then(summon, executes(literalCommand("random"), makeBrigadierCommand(null)));
                then(summon, executes(literalCommand("gold"), makeBrigadierCommand("gold")));
                then(summon, executes(literalCommand("diamond"), makeBrigadierCommand("diamond")));
                then(summon, executes(literalCommand("endportal"), makeBrigadierCommand("end_portal")));
                then(summon, executes(literalCommand("end_portal"), makeBrigadierCommand("end_portal")));
                then(root, summon);
                then(root, executes(requiresOperator(literalCommand("random")), makeBrigadierCommand(null)));
                then(root, executes(requiresOperator(literalCommand("gold")), makeBrigadierCommand("gold")));
                then(root, executes(requiresOperator(literalCommand("diamond")), makeBrigadierCommand("diamond")));
                then(root, executes(requiresOperator(literalCommand("endportal")), makeBrigadierCommand("end_portal")));
                register(dispatcher, root);
                System.out.println("[GoatjoShiny] Registered /goatjoshiny command.");
            }
        } catch (Throwable t) {
            System.out.println("[GoatjoShiny] Failed to register /goatjoshiny: " + t);
        }

        // Without a dispatcher only the Dex bridge is notified.
        if (hasDispatcher) GoatjoShinySoundSystemFix.onRegisterCommands(event);
        GoatjoShinyDexCommandBridge.onRegisterCommands(event);
    }

    /**
     * Tiers are tried rarest first and each is an independent draw, so end_portal wins about 1 in
     * 10,000 with defaults, diamond about 1 in 2,500 of the rest, then gold about 1 in 500.
     */
    private static String rollVariant() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (endPortalOneIn > 0 && random.nextInt(endPortalOneIn) == 0) return "end_portal";
        if (diamondOneIn > 0 && random.nextInt(diamondOneIn) == 0) return "diamond";
        if (goldOneIn > 0 && random.nextInt(goldOneIn) == 0) return "gold";
        return null;
    }

    /**
     * Used only for summons, where a variant is always produced: a blank forced value draws 0 to
     * 9,999, giving end_portal for 0, diamond for 1 to 24 and gold otherwise, i.e. 1, 24 and 9,975
     * chances in 10,000.
     */
    private static String randomVariantOr(String forced) {
        if (!isBlank(forced)) return forced;
        int rare = ThreadLocalRandom.current().nextInt(10_000);
        if (rare == 0) return "end_portal";
        if (rare < 25) return "diamond";
        return "gold";
    }

    private static String suffixForVariant(String variant) {
        if ("end_portal".equals(variant)) return "_goatjo_end_portal";
        if ("diamond".equals(variant)) return "_goatjo_diamond";
        return "_goatjo_gold";
    }

    /**
     * Reads config/goatjo_shiny_mobs.properties and writes it back with all three odds, so a
     * missing or partial file is filled in; any IOException leaves the odds at whatever values
     * were reached.
     */
    private static void loadConfig() {
        Path path = Paths.get("config", MODID + ".properties");
        Properties properties = new Properties();
        // Pre-seeding endPortalOneIn and the two notes means they are written back when the file
        // lacks them, while loaded values override them.
        properties.setProperty("endPortalOneIn", String.valueOf(endPortalOneIn));
        properties.setProperty("note", "Spawn chances use 1-in-X odds. Lower numbers make variants more common.");
        properties.setProperty("legacyNote", "Old netherite variants auto-convert to gold.");

        try {
            if (Files.exists(path)) {
                InputStream in = Files.newInputStream(path);
                try { properties.load(in); } finally { in.close(); }
            }

            // Without a goldOneIn key the older layout is assumed: netheriteOneIn feeds the
            // diamond odds and diamondOneIn feeds the gold odds, so an old file with
            // diamondOneIn=300 yields goldOneIn=300.
            boolean hasGoldKey = properties.getProperty("goldOneIn") != null;
            int oldNetheriteChance = parsePositive(properties.getProperty("netheriteOneIn"), 2500);
            int oldDiamondChance = parsePositive(properties.getProperty("diamondOneIn"), 500);

            diamondOneIn = hasGoldKey ? parsePositive(properties.getProperty("diamondOneIn"), 2500) : oldNetheriteChance;
            goldOneIn = hasGoldKey ? parsePositive(properties.getProperty("goldOneIn"), 500) : oldDiamondChance;
            endPortalOneIn = parsePositive(properties.getProperty("endPortalOneIn"), 10000);

            properties.setProperty("goldOneIn", String.valueOf(goldOneIn));
            properties.setProperty("diamondOneIn", String.valueOf(diamondOneIn));
            properties.setProperty("endPortalOneIn", String.valueOf(endPortalOneIn));
            Files.createDirectories(path.getParent());
            OutputStream out = Files.newOutputStream(path);
            try { properties.store(out, "Goatjo shiny JJK mob spawn chances"); } finally { out.close(); }
        } catch (IOException ignored) {}
    }

    /**
     * String.valueOf turns a null into "null", which fails parsing, so missing keys, text, zero
     * and negatives all give the fallback; "  40 " gives 40.
     */
    private static int parsePositive(String raw, int fallback) {
        try {
            int parsed = Integer.parseInt(String.valueOf(raw).trim());
            return parsed >= 1 ? parsed : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns an empty set rather than failing when the code source is unknown or unreadable,
     * which turns off automatic rolling but not the summon command.
     */
    private static Set<String> loadSupportedTextures() {
        Set<String> out = new HashSet<String>();
        try {
            CodeSource codeSource = GoatjoShinyMobsMod.class.getProtectionDomain().getCodeSource();
            if (codeSource == null) return out;
            Path source = Paths.get(codeSource.getLocation().toURI());

            // A regular file means the classes run from a jar, so every entry name is checked; a
            // directory means an unpacked build, where only the entity texture folder is walked.
            if (Files.isRegularFile(source)) {
                JarFile jar = new JarFile(source.toFile());
                try {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        collectBaseTextureFromPath(entries.nextElement().getName(), out);
                    }
                } finally {
                    jar.close();
                }
            } else if (Files.isDirectory(source)) {
                Path entityTextures = source.resolve("assets/jujutsucraft/textures/entities");
                if (Files.isDirectory(entityTextures)) {
                    try (Stream<Path> walk = Files.walk(entityTextures)) {
                        for (Iterator<Path> files = walk.iterator(); files.hasNext();) {
                            Path file = files.next();
                            if (Files.isRegularFile(file)) {
                                // Paths are made relative to the root with forward slashes so they
                                // match the jar-style prefix test in collectBaseTextureFromPath.
                                collectBaseTextureFromPath(source.relativize(file).toString().replace('\\', '/'), out);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Example: "assets/jujutsucraft/textures/entities/choso_goatjo_diamond.png" adds "choso"; a
     * png under that folder without one of the four suffixes adds nothing, and a file in a
     * subfolder keeps the subfolder in its base name.
     */
    private static void collectBaseTextureFromPath(String path, Set<String> out) {
        String prefix = "assets/jujutsucraft/textures/entities/";
        if (!path.startsWith(prefix) || !path.endsWith(".png")) return;
        String name = path.substring(prefix.length(), path.length() - 4);
        for (String suffix : new String[]{"_goatjo_gold", "_goatjo_diamond", "_goatjo_end_portal", "_goatjo_netherite"}) {
            if (name.endsWith(suffix)) {
                out.add(name.substring(0, name.length() - suffix.length()));
                return;
            }
        }
    }

    /**
     * A mob qualifies only if its class is in the jujutsucraft entity package, its simple name
     * avoids every excluded word, it is a LivingEntity, and it has public getTexture() and
     * setTexture(String).
     */
    private static boolean isValidJujutsuMob(Object entity) {
        try {
            String className = entity.getClass().getName();
            if (!className.startsWith("net.mcreator.jujutsucraft.entity.")) return false;
            String simple = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            for (String word : EXCLUDED_CLASS_WORDS) {
                if (simple.contains(word)) return false;
            }
            try {
                // If LivingEntity cannot be loaded, the instance check is skipped rather than
                // failing the mob.
                Class<?> living = Class.forName("net.minecraft.world.entity.LivingEntity");
                if (!living.isInstance(entity)) return false;
            } catch (Throwable ignored) {}
            return hasMethod(entity.getClass(), "getTexture") && hasMethod(entity.getClass(), "setTexture", String.class);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasMethod(Class<?> type, String name, Class<?>... params) {
        try {
            type.getMethod(name, params);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the level's public f_46443_ boolean, then falls back to an isClientSide() method; when
     * neither the level nor the flag can be reached the entity counts as server-side.
     */
    private static boolean isClientSide(Object entity) {
        try {
            Object level = call(entity, "m_9236_");
            if (level == null) level = call(entity, "getCommandSenderWorld");
            if (level == null) return false;
            try {
                Field f = level.getClass().getField("f_46443_");
                return f.getBoolean(level);
            } catch (Throwable ignored) {
                Method m = level.getClass().getMethod("isClientSide");
                Object value = m.invoke(level);
                return value instanceof Boolean && (Boolean) value;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads loadedFromDisk() reflectively and answers false when the event lacks it or the call
     * fails.
     */
    private static boolean loadedFromDisk(EntityJoinLevelEvent event) {
        try {
            Method m = event.getClass().getMethod("loadedFromDisk");
            Object value = m.invoke(event);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Shared by the roll on join and the summon command; the texture is set before the tags, and a
     * null tag is fetched again so a summoned mob can still be tagged.
     */
    private static void applyVariant(Object entity, Object tag, String baseTexture, String variant, String display) {
        String newTexture = baseTexture + suffixForVariant(variant);
        String title = variantTitle(variant) + " " + display;
        call(entity, "setTexture", new Class<?>[]{String.class}, new Object[]{newTexture});
        if (tag == null) tag = call(entity, "getPersistentData");
        if (tag != null) {
            tagPutString(tag, TAG_VARIANT, variant);
            tagPutString(tag, TAG_BASE_TEXTURE, baseTexture);
            tagPutString(tag, TAG_TEXTURE, newTexture);
            tagPutString(tag, TAG_DISPLAY, title);
        }
    }

    /**
     * Called every client tick; each of four tries is skipped when Math.random exceeds 0.70, so
     * about 2.8 dust specks appear per tick on average.
     */
    private static void spawnClientParticles(Object entity, String variant) {
        try {
            Object level = call(entity, "m_9236_");
            if (level == null) return;
            double x = getDouble(entity, "m_20185_", "getX");
            double y = getDouble(entity, "m_20186_", "getY");
            double z = getDouble(entity, "m_20189_", "getZ");
            double height = getDouble(entity, "m_20206_", "getBbHeight");
            // Zero, negative or NaN heights fall back to 1.8 blocks so the specks still spread
            // over a person-sized body.
            if (height <= 0.0 || Double.isNaN(height)) height = 1.8;

            float[] color = particleColor(variant);
            int count = 4;
            for (int i = 0; i < count; i++) {
                if (Math.random() > 0.70) continue;
                // Horizontal offsets span plus or minus 0.525 blocks; vertical ones start 0.10 up
                // and reach at most 2.9, so a 1.95-high mob gets specks from 0.10 to 2.05 above
                // its feet.
                double ox = (Math.random() - 0.5) * 1.05;
                double oy = 0.10 + (Math.random() * Math.min(2.8, height));
                double oz = (Math.random() - 0.5) * 1.05;
                spawnDustParticle(level, color[0], color[1], color[2], color[3], x + ox, y + oy, z + oz);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns red, green, blue and dust scale in that order; spawnDustParticle reads them back by
     * index.
     */
    private static float[] particleColor(String variant) {
        if ("end_portal".equals(variant)) return new float[]{0.55F, 0.05F, 1.00F, 1.25F};
        if ("diamond".equals(variant)) return new float[]{0.10F, 0.90F, 1.00F, 1.15F};
        return new float[]{1.00F, 0.78F, 0.10F, 1.10F};
    }

    private static void spawnDustParticle(Object level, float r, float g, float b, float size, double x, double y, double z) {
        try {
            Class<?> vectorClass = Class.forName("org.joml.Vector3f");
            Object vector = vectorClass.getConstructor(float.class, float.class, float.class).newInstance(r, g, b);
            Class<?> dustClass = Class.forName("net.minecraft.core.particles.DustParticleOptions");
            Object dust = null;

            // DustParticleOptions(Vector3f color, float scale).
            try {
                // Colour goes in as a Vector3f and the fourth array value becomes the dust size.
                dust = dustClass.getConstructor(vectorClass, float.class).newInstance(vector, size);
            } catch (Throwable ignored) {
                // Fall back to a 4-float constructor.
                for (Constructor<?> ctor : dustClass.getConstructors()) {
                    Class<?>[] p = ctor.getParameterTypes();
                    // The fallback takes the first public constructor with four parameters whose
                    // first one is a float, and passes the colour and size straight through.
                    if (p.length == 4 && p[0] == float.class) {
                        dust = ctor.newInstance(r, g, b, size);
                        break;
                    }
                }
            }
            if (dust == null) return;

            for (Method m : level.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if ((p.length == 7) && (m.getName().equals("addParticle") || m.getName().equals("m_7106_"))) {
                    // Arguments are the particle, the position, then a velocity of 0.01 upward so
                    // the specks drift up slowly.
                    m.invoke(level, dust, x, y, z, 0.0, 0.01, 0.0);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void playShinySpawnSound(Object entity, String variant) {
    }

    private static void playAmbientSparkleSound(Object entity, String variant) {
    }

    private static void playLocalSparkleSound(Object entity, String variant, boolean spawnNotification) {
    }

    /**
     * Finds a public no-argument method named players, m_6907_ or getPlayers that returns a List,
     * then keeps players whose straight-line distance is at most range; any failure returns the
     * players gathered so far, possibly none.
     */
    private static List<Object> getPlayersNear(Object entity, double range) {
        List<Object> players = new ArrayList<Object>();
        try {
            Object level = call(entity, "m_9236_");
            if (level == null) return players;
            Object all = null;
            for (Method m : level.getClass().getMethods()) {
                if (m.getParameterTypes().length != 0 || !List.class.isAssignableFrom(m.getReturnType())) continue;
                String name = m.getName();
                if ("players".equals(name) || "m_6907_".equals(name) || "getPlayers".equals(name)) {
                    all = m.invoke(level);
                    break;
                }
            }
            if (!(all instanceof List)) return players;
            double x = getDouble(entity, "m_20185_", "getX");
            double y = getDouble(entity, "m_20186_", "getY");
            double z = getDouble(entity, "m_20189_", "getZ");
            for (Object player : (List<?>) all) {
                if (distance(x, y, z, getDouble(player, "m_20185_", "getX"), getDouble(player, "m_20186_", "getY"),
                        getDouble(player, "m_20189_", "getZ")) <= range) {
                    players.add(player);
                }
            }
        } catch (Throwable ignored) {}
        return players;
    }

    /**
     * Plain Euclidean distance: points (0,0,0) and (3,4,0) give 5.
     */
    private static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Spawn cues use a fixed pitch per variant, 0.75 end_portal, 1.25 diamond, 1.05 otherwise;
     * other calls add up to 0.25 at random, so diamond ranges from 1.25 to below 1.5.
     */
    private static float pitchFor(String variant, boolean spawnNotification) {
        float base;
        if ("end_portal".equals(variant)) base = 0.75F;
        else if ("diamond".equals(variant)) base = 1.25F;
        else base = 1.05F;
        return spawnNotification ? base : base + (float)(Math.random() * 0.25D);
    }

    private static void playEntitySound(Object entity, String soundId, float volume, float pitch) {
    }

    /**
     * Prefers a built-in sound whose name matches, then a static factory on SoundEvent that takes
     * a resource location, then the two constructors; null comes back when all fail.
     */
    private static Object makeSoundEvent(String soundId) {
        Object known = findVanillaSoundEvent(soundId);
        if (known != null) return known;
        try {
            Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
            Object loc = makeResourceLocation(rl, soundId);

            Class<?> soundEvent = Class.forName("net.minecraft.sounds.SoundEvent");
            for (Method m : soundEvent.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] params = m.getParameterTypes();
                // The first static method that takes a resource location and returns a SoundEvent
                // is used, and a failed call moves on to the next candidate.
                if (params.length == 1 && params[0].isAssignableFrom(rl) && soundEvent.isAssignableFrom(m.getReturnType()))
                    try { return m.invoke(null, loc); } catch (Throwable ignored) {}
            }

            try { return soundEvent.getConstructor(rl, float.class).newInstance(loc, 16.0F); } catch (Throwable ignored) {}
            try { return soundEvent.getConstructor(rl).newInstance(loc); } catch (Throwable ignored) {}
            return null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Matches by substring over the field value, its unwrapped sound and the field name, all
     * lower-cased, and returns the first SoundEvent that matches in the order getFields lists
     * them.
     */
    private static Object findVanillaSoundEvent(String soundId) {
        // A "minecraft:" prefix is removed so an id such as "minecraft:block.amethyst_block.chime"
        // is compared by its path alone.
        String wanted = soundId.toLowerCase(Locale.ROOT).replace("minecraft:", "");
        try {
            Class<?> sounds = Class.forName("net.minecraft.sounds.SoundEvents");
            Class<?> soundEvent = Class.forName("net.minecraft.sounds.SoundEvent");
            for (Field f : sounds.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                Object value;
                try { value = f.get(null); } catch (Throwable ignored) { continue; }
                Object sound = unwrapHolder(value);
                String names = String.valueOf(value).toLowerCase(Locale.ROOT) + " " + String.valueOf(sound).toLowerCase(Locale.ROOT) + " " + f.getName().toLowerCase(Locale.ROOT);
                if (names.contains(wanted) && sound != null && soundEvent.isInstance(sound)) return sound;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Values that are already a SoundEvent pass through; others are unwrapped with value() or
     * m_203334_, and the input comes back unchanged when neither yields a non-null result.
     */
    private static Object unwrapHolder(Object value) {
        if (value == null) return null;
        try { if (Class.forName("net.minecraft.sounds.SoundEvent").isInstance(value)) return value; } catch (Throwable ignored) {}
        for (String methodName : new String[]{"value", "m_203334_"}) {
            try {
                Method m = value.getClass().getMethod(methodName);
                Object result = m.invoke(value);
                if (result != null) return result;
            } catch (Throwable ignored) {}
        }
        return value;
    }

    /**
     * Tries the single-string constructor, then splits at the first colon; "foo:bar" gives
     * namespace "foo" and path "bar", while an id without a colon gets the "minecraft" namespace.
     */
    private static Object makeResourceLocation(Class<?> rlClass, String fullId) throws Exception {
        try { return rlClass.getConstructor(String.class).newInstance(fullId); } catch (Throwable ignored) {}
        String[] parts = fullId.split(":", 2);
        return rlClass.getConstructor(String.class, String.class).newInstance(parts.length > 1 ? parts[0] : "minecraft", parts.length > 1 ? parts[1] : parts[0]);
    }

    /**
     * Returns a literal argument builder for the name, and throws when no factory fits so
     * onRegisterCommands logs the failure and registers no command.
     */
    private static Object literalCommand(String name) throws Exception {
        Class<?> commands = Class.forName("net.minecraft.commands.Commands");
        for (String methodName : new String[]{"literal", "m_82127_"}) {
            try { return commands.getMethod(methodName, String.class).invoke(null, name); } catch (Throwable ignored) {}
        }

        // Fallback: any static String -> literal builder factory.
        for (Method m : commands.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] params = m.getParameterTypes();
            // The return type is matched by its printed name containing "literal", which fits a
            // builder type such as LiteralArgumentBuilder.
            if (params.length == 1 && params[0] == String.class && String.valueOf(m.getReturnType()).toLowerCase(Locale.ROOT).contains("literal")) {
                return m.invoke(null, name);
            }
        }

        throw new NoSuchMethodException("Commands.literal/m_82127_");
    }

    /**
     * Brigadier's executes returns the builder itself, so the result can be passed straight to
     * then.
     */
    private static Object executes(Object builder, Object command) throws Exception {
        Class<?> commandInterface = Class.forName("com.mojang.brigadier.Command");
        return builder.getClass().getMethod("executes", commandInterface).invoke(builder, command);
    }

    // Summoning needs permission level 2, as vanilla /summon does.
    private static Object requiresOperator(Object builder) throws Exception {
        // Tries hasPermission and then m_6761_ with level 2; a missing method yields null and
        // moves on, and when neither answers the source is denied.
        Predicate<Object> operator = source -> {
            for (String name : new String[]{"hasPermission", "m_6761_"}) {
                Object allowed = call(source, name, new Class<?>[]{int.class}, new Object[]{2});
                if (allowed instanceof Boolean) return (Boolean) allowed;
            }
            return false;
        };
        return builder.getClass().getMethod("requires", Predicate.class).invoke(builder, operator);
    }

    /**
     * Uses the first public one-argument then method that accepts the child; when none fits it
     * returns quietly, so a lost branch only shows up as a missing subcommand.
     */
    private static void then(Object parent, Object child) throws Exception {
        for (Method m : parent.getClass().getMethods()) {
            if (!m.getName().equals("then") || m.getParameterTypes().length != 1) continue;
            try { m.invoke(parent, child); return; } catch (Throwable ignored) {}
        }
    }

    /**
     * Same search as then, on the dispatcher: the first one-argument register call that succeeds
     * attaches the root.
     */
    private static void register(Object dispatcher, Object node) throws Exception {
        for (Method m : dispatcher.getClass().getMethods()) {
            if (!m.getName().equals("register") || m.getParameterTypes().length != 1) continue;
            try { m.invoke(dispatcher, node); return; } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns a dynamic proxy that implements Brigadier's Command; run gets the command context
     * and returns the int Brigadier reports, 1 for a summon and 0 for failure.
     */
    private static Object makeBrigadierCommand(final String forcedVariant) throws Exception {
        Class<?> commandInterface = Class.forName("com.mojang.brigadier.Command");
        return Proxy.newProxyInstance(
                GoatjoShinyMobsMod.class.getClassLoader(),
                new Class<?>[]{commandInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method == null ? "" : method.getName();
                        // Object methods are answered by hand, since otherwise they too would fall
                        // through to the default value.
                        if ("hashCode".equals(name) && (args == null || args.length == 0)) return System.identityHashCode(proxy);
                        if ("equals".equals(name) && args != null && args.length == 1) return proxy == args[0];
                        if ("toString".equals(name) && (args == null || args.length == 0)) return "GoatjoShinyCommand[" + forcedVariant + "]";
                        if ("run".equals(name)) {
                            Object context = args != null && args.length > 0 ? args[0] : null;
                            // The "__dex" marker sends the call to the Dex bridge rather than
                            // summoning.
                            if ("__dex".equals(forcedVariant)) {
                                return GoatjoShinyDexCommandBridge.runDexCommand(context);
                            }
                            Object source = callNoArg(context, "getSource");
                            return summonRandomShiny(source, forcedVariant);
                        }
                        // Any other interface method gets the zero value of its primitive return
                        // type, or null, so the proxy never throws on unexpected calls.
                        return defaultValue(method == null ? null : method.getReturnType());
                    }

                    private Object defaultValue(Class<?> returnType) {
                        if (returnType == null || returnType == Void.TYPE) return null;
                        if (returnType == Boolean.TYPE) return false;
                        if (returnType == Integer.TYPE) return 0;
                        if (returnType == Long.TYPE) return 0L;
                        if (returnType == Float.TYPE) return 0F;
                        if (returnType == Double.TYPE) return 0D;
                        if (returnType == Short.TYPE) return (short) 0;
                        if (returnType == Byte.TYPE) return (byte) 0;
                        if (returnType == Character.TYPE) return (char) 0;
                        return null;
                    }

                    // Walks from the runtime class up through its superclasses looking for a
                    // declared no-argument method, making it accessible, then tries the public
                    // lookup; null covers every failure.
                    private Object callNoArg(Object obj, String name) {
                        if (obj == null || name == null) return null;
                        Class<?> cursor = obj.getClass();
                        while (cursor != null) {
                            try {
                                Method m = cursor.getDeclaredMethod(name);
                                m.setAccessible(true);
                                return m.invoke(obj);
                            } catch (Throwable ignored) {}
                            cursor = cursor.getSuperclass();
                        }
                        try {
                            Method m = obj.getClass().getMethod(name);
                            m.setAccessible(true);
                            return m.invoke(obj);
                        } catch (Throwable ignored) {}
                        return null;
                    }

                    // The outer private summonRandomShiny(Object, String) is reached by reflection
                    // on its class name; a non-Number result counts as 0.
                    private int summonRandomShiny(Object source, String forcedVariantLocal) {
                        try {
                            Class<?> owner = Class.forName("com.fenralio.shinymobs.GoatjoShinyMobsMod");
                            Method m = owner.getDeclaredMethod("summonRandomShiny", Object.class, String.class);
                            m.setAccessible(true);
                            Object result = m.invoke(null, source, forcedVariantLocal);
                            return result instanceof Number ? ((Number) result).intValue() : 0;
                        } catch (Throwable t) {
                            try { System.out.println("[GoatjoShiny] summon command failed: " + t); } catch (Throwable ignored) {}
                            return 0;
                        }
                    }
                }
        );
    }

    /**
     * Makes up to 35 tries, each picking a random pool row; a row whose entity cannot be created
     * or added to the level just moves on to the next try.
     */
    private static int summonRandomShiny(Object source, String forcedVariant) {
        try {
            Object level = sourceLevel(source);
            if (level == null) return 0;
            double[] pos = sourcePosition(source);
            for (int attempt = 0; attempt < 35; attempt++) {
                String[] pick = COMMAND_POOL[ThreadLocalRandom.current().nextInt(COMMAND_POOL.length)];
                // Example: the row {"hanami", "hanami_skin"} creates "jujutsucraft:hanami", and a
                // diamond draw then gives texture "hanami_skin_goatjo_diamond" and the message
                // "Summoned Diamond Hanami".
                Object entity = createEntity("jujutsucraft:" + pick[0], level);
                if (entity == null) continue;
                String variant = randomVariantOr(forcedVariant);
                setEntityPos(entity, pos[0], pos[1], pos[2]);
                Object tag = call(entity, "getPersistentData");
                // Tags are written before the entity joins the level, so onEntityJoin finds
                // TAG_TEXTURE and only reconciles instead of rolling a second variant.
                applyVariant(entity, tag, pick[1], variant, toTitle(pick[0]));
                if (addFreshEntity(level, entity)) {
                    playShinySpawnSound(entity, variant);
                    // The flag is set after the direct spawn cue so the first server tick does not
                    // play it again; the ambient time stays unset and so fires on that first tick.
                    if (tag != null) tagPutBoolean(tag, TAG_SPAWN_SOUND, true);
                    sendSourceMessage(source, "Summoned " + variantTitle(variant) + " " + toTitle(pick[0]));
                    return 1;
                }
            }
            sendSourceMessage(source, "Could not summon a shiny mob from the current pool.");
        } catch (Throwable t) {
            System.out.println("[GoatjoShiny] summon failed: " + t);
        }
        return 0;
    }

    /**
     * Prefers the source's own level via getLevel or m_81372_, and falls back to the level of the
     * entity behind the source.
     */
    private static Object sourceLevel(Object source) {
        if (source == null) return null;
        for (String name : new String[]{"getLevel", "m_81372_"}) {
            Object level = call(source, name);
            if (level != null) return level;
        }
        Object entity = sourceEntity(source);
        return entity == null ? null : call(entity, "m_9236_");
    }

    private static Object sourceEntity(Object source) {
        if (source == null) return null;
        for (String name : new String[]{"getEntity", "m_81373_"}) {
            Object entity = call(source, name);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Falls back from the source's position vector to the source entity's coordinates, and finally
     * to (0, 80, 0) when neither can be read.
     */
    private static double[] sourcePosition(Object source) {
        try {
            Object vec = null;
            for (String name : new String[]{"getPosition", "m_81371_"}) {
                vec = call(source, name);
                if (vec != null) break;
            }
            if (vec != null) {
                double[] values = vectorToDoubles(vec);
                return new double[]{values[0], values[1], values[2]};
            }
        } catch (Throwable ignored) {}
        Object entity = sourceEntity(source);
        if (entity != null) return new double[]{getDouble(entity, "m_20185_", "getX"), getDouble(entity, "m_20186_", "getY"), getDouble(entity, "m_20189_", "getZ")};
        return new double[]{0D, 80D, 0D};
    }

    /**
     * Takes the first three public double fields in getFields order; with fewer than three it
     * calls the x, y and z accessors, each with its own fallback name.
     */
    private static double[] vectorToDoubles(Object vec) throws Exception {
        List<Double> values = new ArrayList<Double>();
        for (Field f : vec.getClass().getFields()) {
            if (f.getType() == Double.TYPE) values.add(f.getDouble(vec));
        }
        if (values.size() >= 3) return new double[]{values.get(0), values.get(1), values.get(2)};
        double x = getDouble(vec, "x", "m_7096_");
        double y = getDouble(vec, "y", "m_7098_");
        double z = getDouble(vec, "z", "m_7094_");
        return new double[]{x, y, z};
    }

    /**
     * Resolves the id through the first static String-to-Optional method on EntityType that finds
     * it, then creates the entity from the resolved type with the level; null means the id is
     * unknown or creation failed.
     */
    private static Object createEntity(String fullId, Object level) {
        try {
            Class<?> entityTypeClass = Class.forName("net.minecraft.world.entity.EntityType");
            Object type = null;
            for (Method m : entityTypeClass.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1 || m.getParameterTypes()[0] != String.class || !Optional.class.isAssignableFrom(m.getReturnType())) continue;
                Optional<?> found = (Optional<?>) m.invoke(null, fullId);
                if (found.isPresent()) { type = found.get(); break; }
            }
            if (type == null) return null;
            Class<?> entityClass = Class.forName("net.minecraft.world.entity.Entity");
            for (Method m : type.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // The first pass only tries methods whose single parameter can take this level;
                // any exception there aborts the whole lookup through the outer catch.
                if (p.length == 1 && p[0].isAssignableFrom(level.getClass()) && entityClass.isAssignableFrom(m.getReturnType())) {
                    Object e = m.invoke(type, level);
                    if (e != null) return e;
                }
            }
            // The second pass tries every one-argument method returning an Entity and skips any
            // that throw.
            for (Method m : type.getClass().getMethods()) {
                if (m.getParameterTypes().length == 1 && entityClass.isAssignableFrom(m.getReturnType())) {
                    try {
                        Object e = m.invoke(type, level);
                        if (e != null) return e;
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Tries setPos and m_6034_ with three doubles, then falls back to the first public method with
     * three double parameters that accepts the call.
     */
    private static void setEntityPos(Object entity, double x, double y, double z) {
        for (String name : new String[]{"setPos", "m_6034_"}) {
            try { entity.getClass().getMethod(name, double.class, double.class, double.class).invoke(entity, x, y, z); return; } catch (Throwable ignored) {}
        }
        for (Method m : entity.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 3 && p[0] == double.class && p[1] == double.class && p[2] == double.class) {
                try { m.invoke(entity, x, y, z); return; } catch (Throwable ignored) {}
            }
        }
    }

    private static boolean addFreshEntity(Object level, Object entity) {
        try {
            for (String methodName : new String[]{"addFreshEntity", "m_7967_"}) {
                for (Method m : level.getClass().getMethods()) {
                    if (!m.getName().equals(methodName)) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && p[0].isAssignableFrom(entity.getClass())) {
                        Object result = m.invoke(level, entity);
                        // A result that is not a Boolean, for example from a void method, counts
                        // as success; only an explicit false or a failure makes the summon try
                        // another row.
                        return !(result instanceof Boolean) || (Boolean) result;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Sends the text as a blue chat component, passing false as the boolean argument; a null
     * source or a component that cannot be built sends nothing.
     */
    private static void sendSourceMessage(Object source, String text) {
        try {
            Object component = literal(text);
            if (component == null || source == null) return;
            for (String methodName : new String[]{"sendSuccess", "m_288197_"}) {
                for (Method m : source.getClass().getMethods()) {
                    if (!m.getName().equals(methodName)) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 2 && p[1] == boolean.class) {
                        Class<?> supplierClass = Class.forName("java.util.function.Supplier");
                        // The supplier is built as a proxy that returns the prepared component
                        // from get, and answers every other call with its own identity or a zero
                        // default.
                        Object supplier = Proxy.newProxyInstance(
                                GoatjoShinyMobsMod.class.getClassLoader(),
                                new Class<?>[]{supplierClass},
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method method, Object[] args) {
                                        String name = method == null ? "" : method.getName();
                                        if ("hashCode".equals(name) && (args == null || args.length == 0)) return System.identityHashCode(proxy);
                                        if ("equals".equals(name) && args != null && args.length == 1) return proxy == args[0];
                                        if ("toString".equals(name) && (args == null || args.length == 0)) return "GoatjoSupplierProxy";
                                        if ("get".equals(name)) return component;
                                        Class<?> returnType = method == null ? null : method.getReturnType();
                                        if (returnType == Boolean.TYPE) return false;
                                        if (returnType == Integer.TYPE) return 0;
                                        if (returnType == Long.TYPE) return 0L;
                                        if (returnType == Float.TYPE) return 0F;
                                        if (returnType == Double.TYPE) return 0D;
                                        return null;
                                    }
                                }
                        );
                        m.invoke(source, supplier, false);
                        return;
                    }
                    if (p.length == 2 && p[0].isAssignableFrom(component.getClass()) && p[1] == boolean.class) {
                        m.invoke(source, component, false);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Prefers the registry key of the entity's type: a key such as "jujutsucraft:gojo_satoru"
     * becomes "Gojo Satoru"; without one, the base texture name is title-cased.
     */
    private static String displayNameForEntity(Object entity, String baseTexture) {
        try {
            Object type = call(entity, "m_6095_");
            if (type == null) type = call(entity, "getType");
            if (type != null) {
                Class<?> entityTypeClass = Class.forName("net.minecraft.world.entity.EntityType");
                for (Method m : entityTypeClass.getMethods()) {
                    // The first static EntityType method that accepts this type and returns a
                    // value containing a colon is used as the key.
                    if (!Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isAssignableFrom(type.getClass())) continue;
                    Object key = null;
                    try { key = m.invoke(null, type); } catch (Throwable ignored) {}
                    if (key != null && String.valueOf(key).contains(":")) {
                        String text = String.valueOf(key);
                        int i = text.indexOf(':');
                        if (i >= 0 && i + 1 < text.length()) text = text.substring(i + 1);
                        return toTitle(text);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return toTitle(baseTexture);
    }

    /**
     * Looks for the display tag at the root of the stored data, then under ForgeData, and finally
     * rebuilds a title from a suffixed Texture value; an empty result tells the tooltip handler to
     * add nothing.
     */
    private static String findDisplayInStoredEntityData(Object entityData) {
        String display = tagGetString(entityData, TAG_DISPLAY);
        if (!isBlank(display)) return display;
        Object forge = tagGetCompound(entityData, "ForgeData");
        if (forge != null) {
            display = tagGetString(forge, TAG_DISPLAY);
            if (!isBlank(display)) return display;
        }
        String texture = tagGetString(entityData, "Texture");
        ParsedVariant parsed = parseVariantTexture(texture);
        if (parsed != null) return variantTitle(parsed.variant) + " " + toTitle(parsed.baseTexture);
        return "";
    }

    /**
     * Suffixes are tried in a fixed order and the first match wins; a suffix with nothing before
     * it, such as "_goatjo_gold", returns null, as does a texture with none of the four suffixes.
     */
    private static ParsedVariant parseVariantTexture(String texture) {
        if (isBlank(texture)) return null;
        for (String suffixKey : new String[]{"end_portal", "diamond", "gold", "netherite"}) {
            String suffix = "_goatjo_" + suffixKey;
            if (texture.endsWith(suffix)) {
                String base = texture.substring(0, texture.length() - suffix.length());
                if (isBlank(base)) return null;
                String variant = "netherite".equals(suffixKey) ? "gold" : suffixKey;
                return new ParsedVariant(base, variant);
            }
        }
        return null;
    }

    /**
     * Anything that is not end_portal or diamond, null included, is titled Gold, matching
     * suffixForVariant's gold default.
     */
    private static String variantTitle(String variant) {
        if ("end_portal".equals(variant)) return "Galaxy";
        if ("diamond".equals(variant)) return "Diamond";
        return "Gold";
    }

    /**
     * Strips "jujutsucraft:", turns underscores, hyphens and dots into spaces and capitalises each
     * word: "jujutsucraft:zenin_maki" gives "Zenin Maki", and null, empty or separator-only input
     * gives "Mob".
     */
    private static String toTitle(String raw) {
        if (raw == null || raw.isEmpty()) return "Mob";
        String cleaned = raw.replace("jujutsucraft:", "").replace('_', ' ').replace('-', ' ').replace('.', ' ');
        StringBuilder out = new StringBuilder();
        for (String part : cleaned.split(" +")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            String lower = part.toLowerCase(Locale.ROOT);
            out.append(Character.toUpperCase(lower.charAt(0)));
            if (lower.length() > 1) out.append(lower.substring(1));
        }
        return out.length() == 0 ? "Mob" : out.toString();
    }

    /**
     * Builds a literal chat component and styles it blue, returning the unstyled component if
     * styling fails and null if no component can be built.
     */
    private static Object literal(String text) {
        try {
            Class<?> component = Class.forName("net.minecraft.network.chat.Component");
            Object comp = null;
            for (String methodName : new String[]{"literal", "m_237113_"}) {
                try { comp = component.getMethod(methodName, String.class).invoke(null, text); break; } catch (Throwable ignored) {}
            }
            if (comp == null) return null;
            try {
                Class<?> formatting = Class.forName("net.minecraft.ChatFormatting");
                Object blue = Enum.valueOf(formatting.asSubclass(Enum.class), "BLUE");
                Method withStyle = comp.getClass().getMethod("withStyle", formatting);
                return withStyle.invoke(comp, blue);
            } catch (Throwable ignored) { return comp; }
        } catch (Throwable ignored) { return null; }
    }

    private static Object call(Object target, String method) { return call(target, method, new Class<?>[0], new Object[0]); }
    /**
     * Only public methods, inherited ones included, are found; a missing method, a null target or
     * an exception all come back as null, the same as a method that returns null.
     */
    private static Object call(Object target, String method, Class<?>[] types, Object[] args) {
        try { return target.getClass().getMethod(method, types).invoke(target, args); } catch (Throwable ignored) { return null; }
    }

    private static String callString(Object target, String method) {
        Object value = call(target, method);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Tries the primary method, then the fallback method, then a public double field of the
     * fallback name; 0.0 is returned when all three fail, so a failed read looks like coordinate
     * zero.
     */
    private static double getDouble(Object target, String primaryMethod, String fallbackMethod) {
        try { Object value = call(target, primaryMethod); if (value instanceof Number) return ((Number) value).doubleValue(); } catch (Throwable ignored) {}
        try { Object value = call(target, fallbackMethod); if (value instanceof Number) return ((Number) value).doubleValue(); } catch (Throwable ignored) {}
        try { Field f = target.getClass().getField(fallbackMethod); return f.getDouble(target); } catch (Throwable ignored) {}
        return 0.0D;
    }

    private static boolean tagContains(Object tag, String key) { try { Object v = tag.getClass().getMethod("contains", String.class).invoke(tag, key); return v instanceof Boolean && (Boolean) v; } catch (Throwable ignored) { return false; } }
    private static Object tagGetCompound(Object tag, String key) { try { return tag.getClass().getMethod("getCompound", String.class).invoke(tag, key); } catch (Throwable ignored) { return null; } }
    /**
     * A missing key or failed call gives "", never null, which is why callers test with isBlank.
     */
    private static String tagGetString(Object tag, String key) { try { Object v = tag.getClass().getMethod("getString", String.class).invoke(tag, key); return v == null ? "" : String.valueOf(v); } catch (Throwable ignored) { return ""; } }
    private static boolean tagGetBoolean(Object tag, String key) { try { Object v = tag.getClass().getMethod("getBoolean", String.class).invoke(tag, key); return v instanceof Boolean && (Boolean) v; } catch (Throwable ignored) { return false; } }
    private static void tagPutString(Object tag, String key, String value) { try { tag.getClass().getMethod("putString", String.class, String.class).invoke(tag, key, value); } catch (Throwable ignored) {} }
    private static void tagPutBoolean(Object tag, String key, boolean value) { try { tag.getClass().getMethod("putBoolean", String.class, boolean.class).invoke(tag, key, value); } catch (Throwable ignored) {} }
    /**
     * A missing key reads as 0, which the ambient timer in onLivingTick treats as due at once.
     */
    private static long tagGetLong(Object tag, String key) { try { Object v = tag.getClass().getMethod("getLong", String.class).invoke(tag, key); return v instanceof Number ? ((Number) v).longValue() : 0L; } catch (Throwable ignored) { return 0L; } }
    private static void tagPutLong(Object tag, String key, long value) { try { tag.getClass().getMethod("putLong", String.class, long.class).invoke(tag, key, value); } catch (Throwable ignored) {} }
    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    /**
     * Result of parseVariantTexture: the texture without its suffix and the variant word, gold,
     * diamond or end_portal, with netherite already mapped to gold.
     */
    private static final class ParsedVariant {
        final String baseTexture;
        final String variant;
        ParsedVariant(String baseTexture, String variant) {
            this.baseTexture = baseTexture;
            this.variant = variant;
        }
    }
}
