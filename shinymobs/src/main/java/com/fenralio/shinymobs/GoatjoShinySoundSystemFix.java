/*
 * Plays a one-time spawn jingle to nearby players when a shiny mob appears on the server, then a
 * repeating ping sound at the mob every few seconds. Both Forge handlers resolve the mob's variant
 * from its persistent NBT or texture. They keep a spawn-played flag and a next-ping wall-clock
 * timestamp in that same NBT, and overwrite the tags of older schemes so those read as finished.
 * The join handler plays the jingle for fresh spawns, and the tick handler covers young mobs the
 * join missed and drives the ping clock. All game access goes through reflective helpers that try
 * several member names and fall back to null, zero or false.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side spawn jingle and periodic ping for shiny mobs.
 *
 * Uses one per-entity NBT flag/timer and silences the tags of older sound systems.
 * All Minecraft access goes through reflection.
 */
@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoatjoShinySoundSystemFix {
    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private GoatjoShinySoundSystemFix() {}

    /**
     * Namespaced ids; validateResource maps each to a classpath path, e.g. shiny_spawn becomes
     * /assets/goatjo_shiny_mobs/sounds/shiny_spawn.ogg.
     */
    private static final String SPAWN_SOUND_ID = "goatjo_shiny_mobs:shiny_spawn";
    private static final String PING_SOUND_ID = "goatjo_shiny_mobs:shiny_ping";
    /**
     * Resolved by name through Enum.valueOf in makeSoundSource; a name missing from that enum
     * makes every play path return before sounding.
     */
    private static final String SOURCE = "MASTER";

    /**
     * The variant, texture and display-name tags are only read here: the first two feed getVariant
     * and the last only the log line.
     */
    private static final String TAG_VARIANT = "GoatjoShinyVariant";
    private static final String TAG_TEXTURE = "GoatjoShinyTexture";
    private static final String TAG_DISPLAY = "GoatjoShinyDisplayName";
    /**
     * These two tags are the only state this class both reads and writes per entity, and they
     * persist with the entity's data.
     */
    private static final String TAG_SPAWN_PLAYED = "GoatjoShinyV26SpawnCuePlayed";
    private static final String TAG_NEXT_PING = "GoatjoShinyV26NextPingMs";
    /**
     * Tags of older schemes; silenceOldSystems sets the flags to true and the timers to
     * DISABLED_FOREVER on every join and every tick.
     */
    private static final String OLD_SPAWN_PLAYED = "GoatjoShinySpawnSoundPlayed";
    private static final String OLD_NEXT_AMBIENT = "GoatjoShinyNextAmbientMs";
    private static final String[] OLD_BOOL_TAGS = {
            "GoatjoShinyV20SpawnCuePlayed", "GoatjoShinyV21SpawnCuePlayed",
            "GoatjoShinyV22SpawnCuePlayed", "GoatjoShinyV23PlayerSpawnCuePlayed",
            "GoatjoShinyV24SpawnJoinCuePlayed", "GoatjoShinyV25SpawnCuePlayed"
    };
    private static final String[] OLD_LONG_TAGS = {
            "GoatjoShinyV20NextPingMs", "GoatjoShinyV21NextPingMs",
            "GoatjoShinyV22NextPingMs", OLD_NEXT_AMBIENT
    };

    /**
     * A far-future timestamp a quarter of Long.MAX_VALUE, so adding delays of a few thousand
     * milliseconds to it stays well below overflow; ensurePingScheduled treats any value at or
     * above it as unscheduled.
     */
    private static final long DISABLED_FOREVER = Long.MAX_VALUE / 4L;
    /**
     * After a ping at time t the next is set to t + 3,624 + 3,000 = t + 6,624 ms, so the clip
     * finishes and 3 s of silence follow before the next one.
     */
    private static final long FIRST_PING_DELAY_MS = 3_000L;
    private static final long GAP_AFTER_PING_MS = 3_000L;
    private static final long PING_AUDIO_MS = 3_624L;
    /**
     * Compared as a square in getPlayersNear, 96 × 96 = 9,216; used only for the spawn jingle,
     * while the ping's reported count uses 32.
     */
    private static final double PLAYER_RANGE = 96.0;
    private static final float SPAWN_VOLUME = 1.0F;
    private static final float SPAWN_PITCH = 1.0F;
    private static final float PING_VOLUME = 0.65F;
    private static final float PING_PITCH = 1.0F;

    /**
     * Keys of messages already printed; logOnce prints each key at most once per JVM run, so
     * repeated per-tick failures log only the first time.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();
    /**
     * Keys of entities whose jingle already ran in this process; entries are never removed, so the
     * set grows by one per shiny that plays.
     */
    private static final Set<String> PLAYED_ENTITY_KEYS = ConcurrentHashMap.newKeySet();

    /**
     * Lowest priority lets every other listener of the join event run first; only server-side
     * entities with a resolvable variant go further.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        try {
            Entity entity = event.getEntity();
            if (entity == null || isClientSide(entity)) {
                return;
            }
            // The entity's persistent compound is the store for all flags and timers; a null
            // result means the accessor could not be reached, and the entity is skipped.
            Object nbt = call(entity, "getPersistentData");
            if (nbt == null) {
                return;
            }

            // A blank variant means the entity is not a shiny, so nothing is written to its data.
            String variant = getVariant(entity, nbt);
            if (isBlank(variant)) {
                return;
            }

            // Runs before the played check so saved shinies also get their old tags overwritten on
            // each join.
            silenceOldSystems(nbt);

            // Saved shinies must never replay the spawn jingle when their chunk reloads or they
            // join another level with their saved flag.
            if (eventLoadedFromDisk(event) || tagGetBoolean(nbt, TAG_SPAWN_PLAYED)) {
                // Marks the flag even when only the disk-load signal was true, and keeps any live
                // ping timer instead of resetting it.
                tagPutBoolean(nbt, TAG_SPAWN_PLAYED, true);
                ensurePingScheduled(nbt, System.currentTimeMillis() + FIRST_PING_DELAY_MS);
                return;
            }

            // Reached only for an entity that is neither loaded from disk nor already flagged,
            // i.e. a fresh spawn.
            playSpawnOnce(entity, nbt, variant, "join");
        } catch (Throwable t) {
            // Any failure in this hook, of any type, is printed under a single key, so later
            // different errors in the join path stay silent.
            logOnce("join-error", "[GoatjoShiny] Spawn/ping join hook failed: " + t);
        }
    }

    /**
     * Fires for every living entity on every tick, so everything before the variant check runs for
     * non-shiny mobs too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        try {
            LivingEntity living = event.getEntity();
            if (living == null || isClientSide(living)) {
                return;
            }
            Object nbt = call(living, "getPersistentData");
            if (nbt == null) {
                return;
            }
            String variant = getVariant(living, nbt);
            if (isBlank(variant)) {
                return;
            }

            silenceOldSystems(nbt);
            // Wall-clock milliseconds rather than game ticks; while a chunk is unloaded the saved
            // timestamp falls into the past, so the mob pings on its first tick after reload.
            long now = System.currentTimeMillis();

            if (!tagGetBoolean(nbt, TAG_SPAWN_PLAYED)) {
                // Fallback for young shinies whose join event did not play the cue.
                if (getEntityAge(living) <= 120) {
                    playSpawnOnce(living, nbt, variant, "tick");
                    // Returns so the ping check waits for the next tick, after playSpawnOnce has
                    // set the timer 3 s ahead.
                    return;
                }
                tagPutBoolean(nbt, TAG_SPAWN_PLAYED, true);
                ensurePingScheduled(nbt, now + FIRST_PING_DELAY_MS);
            }

            // A missing tag or a failed read both give 0, which schedules the first ping 3 s out
            // without playing.
            long next = tagGetLong(nbt, TAG_NEXT_PING);
            if (next <= 0L) {
                tagPutLong(nbt, TAG_NEXT_PING, now + FIRST_PING_DELAY_MS);
                return;
            }
            // E.g. next = 10,000 and now = 10,040: the ping plays and next becomes 10,040 + 6,624
            // = 16,664.
            if (now >= next) {
                // Scheduling is measured from the end of the ping audio, so it cannot overlap itself.
                playWorldSoundAtEntity(living, PING_SOUND_ID, SOURCE, PING_VOLUME, PING_PITCH);
                tagPutLong(nbt, TAG_NEXT_PING, now + PING_AUDIO_MS + GAP_AFTER_PING_MS);
            }
        } catch (Throwable t) {
            // As in the join hook, only the first failure across all entities is logged.
            logOnce("tick-error", "[GoatjoShiny] Slow ping tick hook failed: " + t);
        }
    }

    /**
     * Registers nothing and only prints a line each time the method is invoked.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Deliberate no-op. The older implementation used reflection against Brigadier and
        // could crash Forge while sending the command tree to clients on login.
        System.out.println("[GoatjoShiny] unsafe reflective sound test command registrar skipped to prevent command-tree login crash");
    }

    /**
     * Builds a literal node whose bare form plays both sounds, with children spawn and ping that
     * each play one; every node's executor is a proxy from makeCommand.
     */
    private static Object buildTestNode(String literalName) throws Exception {
        Object root = literalCommand(literalName);
        executes(root, makeCommand("both"));

        Object spawn = literalCommand("spawn");
        executes(spawn, makeCommand("spawn"));
        then(root, spawn);

        Object ping = literalCommand("ping");
        executes(ping, makeCommand("ping"));
        then(root, ping);

        return root;
    }

    /**
     * The in-memory key set guards the jingle per process, and the NBT flag guards it across
     * saves; either one stops a replay.
     */
    private static void playSpawnOnce(Object entity, Object nbt, String variant, String why) {
        String key = entityKey(entity);
        // Set.add returns false when the key is already present, so a second join for the same
        // UUID only repairs the flag and timer.
        if (!PLAYED_ENTITY_KEYS.add(key)) {
            tagPutBoolean(nbt, TAG_SPAWN_PLAYED, true);
            ensurePingScheduled(nbt, System.currentTimeMillis() + FIRST_PING_DELAY_MS);
            return;
        }

        // Returns the count of players for whom some play call went through without throwing; zero
        // still counts as played.
        int heard = playOneJingleOnNearbyPlayers(entity, SPAWN_SOUND_ID, SOURCE, SPAWN_VOLUME, SPAWN_PITCH);

        // Mark as played so a replayed join event cannot play the same jingle again.
        tagPutBoolean(nbt, TAG_SPAWN_PLAYED, true);
        // Unlike ensurePingScheduled, this overwrites any existing timer, so the first ping always
        // comes 3 s after the jingle.
        tagPutLong(nbt, TAG_NEXT_PING, System.currentTimeMillis() + FIRST_PING_DELAY_MS);

        // Coordinates are read reflectively and print as 0.0 when the accessors cannot be found.
        System.out.println("[GoatjoShiny] Playing spawn cue ONCE via " + why
                + " for " + variantTitle(variant) + " " + displayName(entity, nbt)
                + " at " + fmt(getDouble(entity, "m_20185_", "getX"))
                + " " + fmt(getDouble(entity, "m_20186_", "getY"))
                + " " + fmt(getDouble(entity, "m_20189_", "getZ"))
                + " to " + heard + " nearby player(s)");
    }

    /**
     * Replaces only a missing, non-positive or disabled value; e.g. current 0 or DISABLED_FOREVER
     * is replaced by when, while any real timestamp, even a past one, is kept.
     */
    private static void ensurePingScheduled(Object nbt, long when) {
        long current = tagGetLong(nbt, TAG_NEXT_PING);
        if (current <= 0L || current >= DISABLED_FOREVER) {
            tagPutLong(nbt, TAG_NEXT_PING, when);
        }
    }

    /**
     * Writes seven boolean and four long tags on every call, which means every tick of every
     * shiny.
     */
    private static void silenceOldSystems(Object nbt) {
        tagPutBoolean(nbt, OLD_SPAWN_PLAYED, true);
        for (String key : OLD_BOOL_TAGS) {
            tagPutBoolean(nbt, key, true);
        }
        for (String key : OLD_LONG_TAGS) {
            tagPutLong(nbt, key, DISABLED_FOREVER);
        }
    }

    /**
     * validateResource only logs, so a missing .ogg still reaches the play calls; a null sound or
     * source returns 0 before any player is looked up.
     */
    private static int playOneJingleOnNearbyPlayers(Object entity, String soundId, String sourceName, float vol, float pitch) {
        validateResource(soundId);
        Object sound = makeSoundEvent(soundId);
        Object source = makeSoundSource(sourceName);
        if (sound == null || source == null) {
            return 0;
        }

        // Try each nearby player's own sound method first, then a world sound at the player's position.
        List<Object> players = getPlayersNear(entity, PLAYER_RANGE);
        int played = 0;
        // Each player first gets a sound sent to them alone; only if no matching player method ran
        // does the world-sound fallback run at that player's position.
        for (Object player : players) {
            boolean ok = playDirectToPlayerAtOwnPosition(player, sound, source, vol, pitch);
            if (!ok) {
                ok = playWorldAtPlayer(entity, player, sound, source, vol, pitch);
            }
            if (ok) {
                played++;
            }
        }
        // Logged once per run, so later jingles with no listener are not reported.
        if (played == 0) {
            logOnce("no-nearby-players", "[GoatjoShiny] Spawn cue triggered, but no nearby players were found in range.");
        }
        return played;
    }

    /**
     * Plays one world sound at the mob's coordinates with a null player argument, then returns the
     * number of players within 32 blocks, which is independent of whether the invoke reached
     * anyone.
     */
    private static int playWorldSoundAtEntity(Object entity, String soundId, String sourceName, float vol, float pitch) {
        validateResource(soundId);
        Object sound = makeSoundEvent(soundId);
        Object source = makeSoundSource(sourceName);
        Object level = getLevel(entity);
        if (sound == null || source == null || level == null) {
            return 0;
        }
        double x = getDouble(entity, "m_20185_", "getX");
        double y = getDouble(entity, "m_20186_", "getY");
        double z = getDouble(entity, "m_20189_", "getZ");
        try {
            // The target is matched by parameter shape only, not by name, and the first match
            // wins; getMethods returns methods in no particular order, so which overload runs
            // depends on the runtime class.
            for (Method m : level.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 8
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && p[4].isAssignableFrom(sound.getClass())
                        && p[5].isAssignableFrom(source.getClass())
                        && p[6] == float.class && p[7] == float.class) {
                    // A null player means no one is excluded from hearing the sound.
                    m.invoke(level, null, x, y, z, sound, source, vol, pitch);
                    return getPlayersNear(entity, 32.0).size(); // report players within 32 blocks
                }
            }
            // Reached only when no public method of the level had the eight-parameter shape.
            logOnce("missing-entity-playSound", "[GoatjoShiny] Could not find Level.playSound(Player,double,double,double,SoundEvent,SoundSource,float,float) for ping.");
        } catch (Throwable t) {
            logOnce("entity-sound-error", "[GoatjoShiny] Mob ping sound failed: " + t);
        }
        return 0;
    }

    /**
     * Matches any public four-parameter method taking a sound event, a sound source and two floats
     * whose name is one of the listed ones or contains "sound"; the first that invokes without
     * throwing returns true.
     */
    private static boolean playDirectToPlayerAtOwnPosition(Object player, Object sound, Object source, float vol, float pitch) {
        try {
            for (Method m : player.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 4
                        || !p[0].isAssignableFrom(sound.getClass())
                        || !p[1].isAssignableFrom(source.getClass())
                        || p[2] != float.class || p[3] != float.class) {
                    continue;
                }
                String n = m.getName();
                if (n.equals("playNotifySound") || n.equals("m_213846_") || n.toLowerCase(Locale.ROOT).contains("sound")) {
                    // Plays for this player only, at the player's position.
                    m.invoke(player, sound, source, vol, pitch);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Uses the same eight-parameter shape search as playWorldSoundAtEntity, but with the player's
     * own coordinates, so each listener gets the jingle at their position.
     */
    private static boolean playWorldAtPlayer(Object entity, Object player, Object sound, Object source, float vol, float pitch) {
        Object level = getLevel(entity);
        if (level == null) {
            return false;
        }
        double x = getDouble(player, "m_20185_", "getX");
        double y = getDouble(player, "m_20186_", "getY");
        double z = getDouble(player, "m_20189_", "getZ");
        try {
            for (Method m : level.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 8
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && p[4].isAssignableFrom(sound.getClass())
                        && p[5].isAssignableFrom(source.getClass())
                        && p[6] == float.class && p[7] == float.class) {
                    // Fallback when the player has no direct sound method: world sound at the player's position.
                    m.invoke(level, null, x, y, z, sound, source, vol, pitch);
                    return true;
                }
            }
        } catch (Throwable t) {
            logOnce("world-sound-error", "[GoatjoShiny] World sound fallback failed: " + t);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> getPlayersNear(Object entity, double range) {
        List<Object> out = new ArrayList<>();
        Object level = getLevel(entity);
        if (level == null) {
            return out;
        }
        try {
            // Stays null if no method name matches, which leaves the result empty.
            Object players = null;
            for (Method m : level.getClass().getMethods()) {
                if (m.getParameterTypes().length == 0 && List.class.isAssignableFrom(m.getReturnType())) {
                    String n = m.getName();
                    if (n.equals("players") || n.equals("getPlayers") || n.equals("m_6907_")) {
                        players = m.invoke(level);
                        break;
                    }
                }
            }
            if (players instanceof List<?> list) {
                double x = getDouble(entity, "m_20185_", "getX");
                double y = getDouble(entity, "m_20186_", "getY");
                double z = getDouble(entity, "m_20189_", "getZ");
                double range2 = range * range;
                for (Object player : list) {
                    double dx = getDouble(player, "m_20185_", "getX") - x;
                    double dy = getDouble(player, "m_20186_", "getY") - y;
                    double dz = getDouble(player, "m_20189_", "getZ") - z;
                    // A player exactly at the range boundary is included because the test is
                    // less-or-equal.
                    if ((dx * dx) + (dy * dy) + (dz * dz) <= range2) {
                        out.add(player);
                    }
                }
            }
        } catch (Throwable t) {
            logOnce("players-error", "[GoatjoShiny] Failed to find nearby players: " + t);
        }
        return out;
    }

    /**
     * Tries the explicit variant tag, then the saved texture tag, then the entity's own getTexture
     * result; each is normalized, and any exception yields an empty string, treated as not shiny.
     */
    private static String getVariant(Object entity, Object nbt) {
        try {
            String v = normalize(tagGetString(nbt, TAG_VARIANT));
            if (!isBlank(v)) {
                return v;
            }
            v = normalize(parseVariantFromTexture(tagGetString(nbt, TAG_TEXTURE)));
            if (!isBlank(v)) {
                return v;
            }
            return normalize(parseVariantFromTexture(callString(entity, "getTexture")));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Matches only suffixes; a texture with none of them gives an empty string, and the netherite
     * suffix maps to gold as normalize does for the bare name.
     */
    private static String parseVariantFromTexture(String texture) {
        if (texture == null) {
            return "";
        }
        if (texture.endsWith("_goatjo_end_portal")) {
            return "end_portal";
        }
        if (texture.endsWith("_goatjo_diamond")) {
            return "diamond";
        }
        if (texture.endsWith("_goatjo_gold")) {
            return "gold";
        }
        if (texture.endsWith("_goatjo_netherite")) {
            return "gold";
        }
        return "";
    }

    /**
     * Lower-cases with Locale.ROOT so results do not depend on the JVM locale; e.g. " EndPortal "
     * trims and lowers to "endportal", then becomes "end_portal".
     */
    private static String normalize(String v) {
        if (v == null) {
            return "";
        }
        v = v.toLowerCase(Locale.ROOT).trim();
        if (v.equals("endportal")) {
            return "end_portal";
        }
        if (v.equals("netherite")) {
            return "gold";
        }
        return v;
    }

    /**
     * Tries both accessor names; if neither exists or returns a Boolean the result is false, so
     * the event is handled as a fresh spawn.
     */
    private static boolean eventLoadedFromDisk(Object event) {
        try {
            for (String methodName : new String[]{"loadedFromDisk", "isLoadedFromDisk"}) {
                try {
                    Method m = event.getClass().getMethod(methodName);
                    Object value = m.invoke(event);
                    if (value instanceof Boolean b) {
                        return b;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * getField sees only public fields, inherited ones included; when neither name resolves the
     * age is 0, which the tick hook treats as young.
     */
    private static int getEntityAge(Object entity) {
        try {
            for (String fieldName : new String[]{"tickCount", "f_19797_"}) {
                try {
                    Field f = entity.getClass().getField(fieldName);
                    Object value = f.get(entity);
                    if (value instanceof Number n) {
                        return n.intValue();
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * The first non-null result of the three names wins; all null means the entity is treated as
     * having no level.
     */
    private static Object getLevel(Object entity) {
        Object level = call(entity, "m_9236_");
        if (level == null) {
            level = call(entity, "level");
        }
        if (level == null) {
            level = call(entity, "getLevel");
        }
        return level;
    }

    /**
     * Each name is tried as a public field and then as a zero-argument method; when none resolves,
     * false is returned and the entity is handled as server-side.
     */
    private static boolean isClientSide(Object entity) {
        Object level = getLevel(entity);
        if (level == null) {
            return false;
        }
        try {
            for (String fieldName : new String[]{"isClientSide", "f_46443_"}) {
                try {
                    Field f = level.getClass().getField(fieldName);
                    Object value = f.get(level);
                    if (value instanceof Boolean b) {
                        return b;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    Method m = level.getClass().getMethod(fieldName);
                    Object value = m.invoke(level);
                    if (value instanceof Boolean b) {
                        return b;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Enum.valueOf throws for an unknown constant name; the failure is logged once per name and
     * null is returned.
     */
    private static Object makeSoundSource(String name) {
        try {
            Class<?> c = Class.forName("net.minecraft.sounds.SoundSource");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Enum<?> value = Enum.valueOf(c.asSubclass(Enum.class), name);
            return value;
        } catch (Throwable t) {
            logOnce("missing-source:" + name, "[GoatjoShiny] Could not create SoundSource " + name + ": " + t);
            return null;
        }
    }

    /**
     * Prefers a static factory taking a resource location and returning a sound event, then a
     * constructor with a 16.0F range, then a plain one; a new object is built on each call.
     */
    private static Object makeSoundEvent(String id) {
        try {
            Class<?> rlClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Object rl = makeResourceLocation(rlClass, id);
            Class<?> soundEventClass = Class.forName("net.minecraft.sounds.SoundEvent");

            for (Method m : soundEventClass.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (Modifier.isStatic(m.getModifiers())
                        && p.length == 1
                        && p[0].isAssignableFrom(rlClass)
                        && soundEventClass.isAssignableFrom(m.getReturnType())) {
                    // A factory that throws is skipped and the next candidate is tried.
                    try {
                        return m.invoke(null, rl);
                    } catch (Throwable ignored) {
                    }
                }
            }
            try {
                Constructor<?> ctor = soundEventClass.getConstructor(rlClass, float.class);
                return ctor.newInstance(rl, 16.0F);
            } catch (Throwable ignored) {
            }
            Constructor<?> ctor = soundEventClass.getConstructor(rlClass);
            return ctor.newInstance(rl);
        } catch (Throwable t) {
            logOnce("missing-sound:" + id, "[GoatjoShiny] Failed to create SoundEvent " + id + ": " + t);
            return null;
        }
    }

    /**
     * Falls back to a two-string constructor split at the first colon; e.g. "a:b:c" gives "a" and
     * "b:c", and an id with no colon gets an empty path.
     */
    private static Object makeResourceLocation(Class<?> rlClass, String id) throws Exception {
        try {
            return rlClass.getConstructor(String.class).newInstance(id);
        } catch (Throwable ignored) {
            String[] split = id.split(":", 2);
            return rlClass.getConstructor(String.class, String.class).newInstance(split[0], split.length > 1 ? split[1] : "");
        }
    }

    /**
     * Only logs, once per id; an id without a colon is looked up as /assets/ followed by the id
     * itself.
     */
    private static void validateResource(String id) {
        String path = id;
        int colon = path.indexOf(':');
        if (colon >= 0) {
            path = path.substring(0, colon) + "/sounds/" + path.substring(colon + 1) + ".ogg";
        }
        String resource = "/assets/" + path;
        if (GoatjoShinySoundSystemFix.class.getResource(resource) == null) {
            logOnce("missing-resource:" + id, "[GoatjoShiny] Missing bundled resource: " + resource);
        }
    }

    /**
     * The proxy implements the command interface and handles run by taking the context's source
     * and passing it to runTestCommand with the captured mode.
     */
    private static Object makeCommand(String kind) throws Exception {
        Class<?> commandClass = Class.forName("com.mojang.brigadier.Command");
        return Proxy.newProxyInstance(
                GoatjoShinySoundSystemFix.class.getClassLoader(),
                new Class<?>[]{commandClass},
                (proxy, method, args) -> {
                    if (method.getName().equals("run")) {
                        return runTestCommand(call(args[0], "getSource"), kind);
                    }
                    return null;
                }
        );
    }

    /**
     * Returns 1 on success and 0 on failure as the command result; when the source has no entity
     * the source object itself stands in as the entity.
     */
    private static int runTestCommand(Object source, String mode) {
        try {
            Object entity = sourceEntity(source);
            if (entity == null) {
                entity = source;
            }
            if (mode.equals("spawn") || mode.equals("both")) {
                playTestSpawnSound(source, entity);
            }
            if (mode.equals("ping") || mode.equals("both")) {
                playTestPingSound(source, entity);
            }
            sendSourceMessage(source, "GoatjoShiny test sound played: " + mode + ".");
            return 1;
        } catch (Throwable t) {
            sendSourceMessage(source, "GoatjoShiny test command failed: " + t.getClass().getSimpleName() + ". Check latest.log.");
            logOnce("test-command-error", "[GoatjoShiny] Test command failed: " + t);
            return 0;
        }
    }

    /**
     * Sends the spawn sound directly to the command's entity when possible; otherwise plays it as
     * a world sound at the source's position.
     */
    private static void playTestSpawnSound(Object source, Object fallbackEntity) {
        Object player = sourceEntity(source);
        Object sound = makeSoundEvent(SPAWN_SOUND_ID);
        Object src = makeSoundSource(SOURCE);
        if (player != null && sound != null && src != null && playDirectToPlayerAtOwnPosition(player, sound, src, SPAWN_VOLUME, SPAWN_PITCH)) {
            return;
        }
        playAtSourcePosition(source, SPAWN_SOUND_ID, SPAWN_VOLUME, SPAWN_PITCH);
    }

    /**
     * The ping uses the entity's world-sound path when the source has an entity, otherwise the
     * source position.
     */
    private static void playTestPingSound(Object source, Object fallbackEntity) {
        Object entity = sourceEntity(source);
        if (entity != null) {
            playWorldSoundAtEntity(entity, PING_SOUND_ID, SOURCE, PING_VOLUME, PING_PITCH);
        } else {
            playAtSourcePosition(source, PING_SOUND_ID, PING_VOLUME, PING_PITCH);
        }
    }

    /**
     * Silently does nothing when the source has no level or the sound cannot be built; a missing
     * position resolves to the origin via sourcePosition.
     */
    private static void playAtSourcePosition(Object source, String soundId, float vol, float pitch) {
        Object level = sourceLevel(source);
        if (level == null) {
            return;
        }
        double[] pos = sourcePosition(source);
        Object sound = makeSoundEvent(soundId);
        Object src = makeSoundSource(SOURCE);
        if (sound == null || src == null) {
            return;
        }
        try {
            for (Method m : level.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 8
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && p[4].isAssignableFrom(sound.getClass())
                        && p[5].isAssignableFrom(src.getClass())
                        && p[6] == float.class && p[7] == float.class) {
                    m.invoke(level, null, pos[0], pos[1], pos[2], sound, src, vol, pitch);
                    return;
                }
            }
        } catch (Throwable t) {
            logOnce("source-play-error", "[GoatjoShiny] Test source sound failed: " + t);
        }
    }

    /**
     * Tries the two known factory names first, then any static String-taking method whose return
     * type name contains "literal"; throws if none is found, which aborts the whole node build.
     */
    private static Object literalCommand(String name) throws Exception {
        Class<?> commands = Class.forName("net.minecraft.commands.Commands");
        for (String methodName : new String[]{"literal", "m_82127_"}) {
            try {
                Method m = commands.getMethod(methodName, String.class);
                return m.invoke(null, name);
            } catch (Throwable ignored) {
            }
        }
        for (Method m : commands.getMethods()) {
            int mod = m.getModifiers();
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(mod) && p.length == 1 && p[0] == String.class && String.valueOf(m.getReturnType()).toLowerCase(Locale.ROOT).contains("literal")) {
                return m.invoke(null, name);
            }
        }
        throw new NoSuchMethodException("Commands.literal/m_82127_");
    }

    /**
     * Invokes the first public one-argument method named then; if there is none the child is
     * silently not attached.
     */
    private static void then(Object builder, Object child) throws Exception {
        for (Method m : builder.getClass().getMethods()) {
            if (m.getName().equals("then") && m.getParameterTypes().length == 1) {
                m.invoke(builder, child);
                return;
            }
        }
    }

    /**
     * Same first-match rule as then, for attaching the executor.
     */
    private static void executes(Object literalBuilder, Object command) throws Exception {
        for (Method m : literalBuilder.getClass().getMethods()) {
            if (m.getName().equals("executes") && m.getParameterTypes().length == 1) {
                m.invoke(literalBuilder, command);
                return;
            }
        }
    }

    /**
     * Same first-match rule; does nothing if the dispatcher has no one-argument register method.
     */
    private static void register(Object dispatcher, Object node) throws Exception {
        for (Method m : dispatcher.getClass().getMethods()) {
            if (m.getName().equals("register") && m.getParameterTypes().length == 1) {
                m.invoke(dispatcher, node);
                return;
            }
        }
    }

    /**
     * Returns the first non-null result among the four accessor names; because call swallows
     * errors, an accessor that throws counts as null.
     */
    private static Object sourceEntity(Object source) {
        if (source == null) {
            return null;
        }
        for (String n : new String[]{"getEntity", "m_81373_", "getPlayer", "m_81375_"}) {
            Object out = call(source, n);
            if (out != null) {
                return out;
            }
        }
        return null;
    }

    /**
     * Tries the source's own level accessors, then the level of the source's entity, else null.
     */
    private static Object sourceLevel(Object source) {
        if (source == null) {
            return null;
        }
        for (String n : new String[]{"getLevel", "m_81372_", "getUnsidedLevel"}) {
            Object out = call(source, n);
            if (out != null) {
                return out;
            }
        }
        Object entity = sourceEntity(source);
        return entity == null ? null : getLevel(entity);
    }

    /**
     * Reads a position object and its three coordinates; when that fails it uses the entity's
     * coordinates, and as a last resort the origin.
     */
    private static double[] sourcePosition(Object source) {
        try {
            Object pos = call(source, "getPosition");
            if (pos == null) {
                pos = call(source, "m_81371_");
            }
            if (pos != null) {
                return new double[]{getDouble(pos, "x", "m_7096_"), getDouble(pos, "y", "m_7098_"), getDouble(pos, "z", "m_7094_")};
            }
        } catch (Throwable ignored) {
        }
        Object entity = sourceEntity(source);
        if (entity != null) {
            return new double[]{getDouble(entity, "m_20185_", "getX"), getDouble(entity, "m_20186_", "getY"), getDouble(entity, "m_20189_", "getZ")};
        }
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * Tries a public zero-argument method, then a public field with the same name; any failure
     * gives null, so callers cannot tell a missing member from a null value.
     */
    private static Object call(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(name);
            return m.invoke(target);
        } catch (Throwable ignored) {
        }
        try {
            Field f = target.getClass().getField(name);
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String callString(Object target, String name) {
        Object out = call(target, name);
        return out == null ? "" : String.valueOf(out);
    }

    /**
     * The fallback is tried whenever the primary yields no Number; if both fail the result is 0.0,
     * so an unresolved position reads as the origin.
     */
    private static double getDouble(Object target, String primary, String fallback) {
        Object out = call(target, primary);
        if (!(out instanceof Number)) {
            out = call(target, fallback);
        }
        return out instanceof Number n ? n.doubleValue() : 0.0;
    }

    /**
     * An absent key or a failed lookup both read as false, which callers treat as not yet played.
     */
    private static boolean tagGetBoolean(Object nbt, String key) {
        Object out = callTag(nbt, "getBoolean", boolean.class, key);
        if (out == null) {
            out = callTag(nbt, "m_128471_", boolean.class, key);
        }
        return out instanceof Boolean b && b;
    }

    /**
     * Failures read as 0, the same value the ping logic treats as unscheduled.
     */
    private static long tagGetLong(Object nbt, String key) {
        Object out = callTag(nbt, "getLong", long.class, key);
        if (out == null) {
            out = callTag(nbt, "m_128454_", long.class, key);
        }
        return out instanceof Number n ? n.longValue() : 0L;
    }

    /**
     * Never returns null; failures and absent values become an empty string.
     */
    private static String tagGetString(Object nbt, String key) {
        Object out = callTag(nbt, "getString", String.class, key);
        if (out == null) {
            out = callTag(nbt, "m_128461_", String.class, key);
        }
        return out == null ? "" : String.valueOf(out);
    }

    /**
     * The alternate name is used only when the first put could not be found or threw.
     */
    private static void tagPutBoolean(Object nbt, String key, boolean value) {
        if (!callTagPut(nbt, "putBoolean", boolean.class, key, value)) {
            callTagPut(nbt, "m_128379_", boolean.class, key, value);
        }
    }

    private static void tagPutLong(Object nbt, String key, long value) {
        if (!callTagPut(nbt, "putLong", long.class, key, value)) {
            callTagPut(nbt, "m_128356_", long.class, key, value);
        }
    }

    /**
     * Looks up a method taking a single String key; any failure returns null so the caller can try
     * the alternate name.
     */
    private static Object callTag(Object nbt, String method, Class<?> arg0Type, String key) {
        try {
            Method m = nbt.getClass().getMethod(method, String.class);
            return m.invoke(nbt, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Boxed values passed to invoke are unboxed to the primitive parameter type; returns false on
     * any failure.
     */
    private static boolean callTagPut(Object nbt, String method, Class<?> valueType, String key, Object value) {
        try {
            Method m = nbt.getClass().getMethod(method, String.class, valueType);
            m.invoke(nbt, key, value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses the entity's UUID string when available; otherwise class name plus identity hash, which
     * identifies only this object in this run.
     */
    private static String entityKey(Object entity) {
        try {
            Object uuid = call(entity, "m_20148_");
            if (uuid == null) {
                uuid = call(entity, "getUUID");
            }
            if (uuid != null) {
                return String.valueOf(uuid);
            }
        } catch (Throwable ignored) {
        }
        return entity.getClass().getName() + '@' + System.identityHashCode(entity);
    }

    /**
     * Prefers the saved display-name tag, then the entity's getName result, then the class's
     * simple name.
     */
    private static String displayName(Object entity, Object nbt) {
        String saved = tagGetString(nbt, TAG_DISPLAY);
        if (!isBlank(saved)) {
            return saved;
        }
        Object name = call(entity, "getName");
        return name == null ? entity.getClass().getSimpleName() : String.valueOf(name);
    }

    /**
     * Any variant other than end_portal or diamond, including unexpected values, is titled Gold.
     */
    private static String variantTitle(String variant) {
        if ("end_portal".equals(variant)) {
            return "End Portal";
        }
        if ("diamond".equals(variant)) {
            return "Diamond";
        }
        return "Gold";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * One decimal with Locale.ROOT so the separator is always a dot; e.g. 12.345 becomes "12.3".
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Set.add is atomic, so only the first caller with a given key prints.
     */
    private static void logOnce(String key, String message) {
        if (LOGGED.add(key)) {
            System.out.println(message);
        }
    }

    /**
     * Picks the first public method whose first parameter accepts the component and whose name
     * fits; one-parameter forms get the component and two-parameter forms ending in boolean also
     * get false.
     */
    private static void sendSourceMessage(Object source, String message) {
        if (source == null) {
            return;
        }
        Object component = literalComponent(message);
        try {
            for (Method m : source.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length >= 1 && component != null && p[0].isAssignableFrom(component.getClass())
                        && (m.getName().toLowerCase(Locale.ROOT).contains("success")
                        || m.getName().toLowerCase(Locale.ROOT).contains("failure")
                        || m.getName().equals("sendSystemMessage")
                        || m.getName().equals("m_81354_"))) {
                    if (p.length == 1) {
                        m.invoke(source, component);
                        return;
                    }
                    if (p.length == 2 && p[1] == boolean.class) {
                        m.invoke(source, component, false);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when no component could be built or no method matched or invoked, so the message
        // still reaches standard output.
        System.out.println("[GoatjoShiny] " + message);
    }

    /**
     * Looks for a static String-to-component factory by either known name; null on any failure,
     * which makes sendSourceMessage print instead.
     */
    private static Object literalComponent(String message) {
        try {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            for (Method m : componentClass.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1 || m.getParameterTypes()[0] != String.class) {
                    continue;
                }
                if (componentClass.isAssignableFrom(m.getReturnType()) && (m.getName().equals("literal") || m.getName().equals("m_237113_"))) {
                    return m.invoke(null, message);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
