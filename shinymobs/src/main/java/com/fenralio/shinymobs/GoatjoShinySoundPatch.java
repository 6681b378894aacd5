/*
 * Subscribes to the living-entity tick event on the Forge bus and holds helpers for shiny-variant
 * sounds. The helpers read an entity's variant from persistent data or its texture, pick a pitch,
 * build sound events and sources by reflection, and play them at the entity's position. String
 * constants name the persistent-data keys, and small tag helpers read and write them with safe
 * defaults.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoatjoShinySoundPatch
{
    /**
     * Persistent-data keys that getVariant reads: the explicit variant first, then the texture
     * string it parses.
     */
    private static final String TAG_VARIANT = "GoatjoShinyVariant";
    private static final String TAG_TEXTURE = "GoatjoShinyTexture";

    private static final String OLD_SPAWN_PLAYED = "GoatjoShinySpawnSoundPlayed";
    private static final String OLD_NEXT_AMBIENT = "GoatjoShinyNextAmbientMs";

    private static final String V20_SPAWN = "GoatjoShinyV20SpawnCuePlayed";
    private static final String V20_NEXT = "GoatjoShinyV20NextPingMs";

    private static final String V21_SPAWN = "GoatjoShinyV21SpawnCuePlayed";
    private static final String V21_NEXT = "GoatjoShinyV21NextPingMs";

    private GoatjoShinySoundPatch()
    {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event)
    {
        // Custom shiny sounds are disabled; this handler intentionally does nothing.
        return;
    }

    /**
     * Resolves an entity's variant in three steps: the normalized GoatjoShinyVariant string, then
     * the variant parsed from GoatjoShinyTexture, then one parsed from the entity's own getTexture
     * result. An empty string means no variant was found, and any failure also returns it.
     */
    private static String getVariant(Object entity)
    {
        try
        {
            Object data = call(entity, "getPersistentData");

            if (data != null)
            {
                String v = normalize(tagGetString(data, TAG_VARIANT));

                if (!isBlank(v))
                {
                    return v;
                }

                String texture = tagGetString(data, TAG_TEXTURE);
                v = normalize(parseVariantFromTexture(texture));

                if (!isBlank(v))
                {
                    return v;
                }
            }

            return normalize(parseVariantFromTexture(callString(entity, "getTexture")));
        }
        catch (Throwable ignored)
        {
            return "";
        }
    }

    /**
     * Maps a texture path to a variant by its suffix; for example "cow_goatjo_diamond" gives
     * "diamond", while an unmatched or null path gives an empty string. The netherite suffix maps
     * to gold, as normalize also does.
     */
    private static String parseVariantFromTexture(String texture)
    {
        if (texture == null)
        {
            return "";
        }

        if (texture.endsWith("_goatjo_end_portal"))
        {
            return "end_portal";
        }

        if (texture.endsWith("_goatjo_diamond"))
        {
            return "diamond";
        }

        if (texture.endsWith("_goatjo_gold"))
        {
            return "gold";
        }

        if (texture.endsWith("_goatjo_netherite"))
        {
            return "gold";
        }

        return "";
    }

    /**
     * Lowercases with Locale.ROOT and trims, then folds two aliases; for example " EndPortal "
     * becomes "endportal" and then "end_portal". Null becomes an empty string.
     */
    private static String normalize(String value)
    {
        if (value == null)
        {
            return "";
        }

        value = value.toLowerCase(Locale.ROOT).trim();

        if (value.equals("endportal"))
        {
            return "end_portal";
        }

        if (value.equals("netherite"))
        {
            return "gold";
        }

        return value;
    }

    /**
     * Pitch depends on the variant and on whether this is the spawn cue: diamond gives 1.12 for
     * spawn and 1.08 otherwise, end_portal gives 0.88 and 0.92, and every other variant gives 1.0.
     */
    private static float pitchFor(String variant, boolean spawn)
    {
        if ("diamond".equals(variant))
        {
            return spawn ? 1.12F : 1.08F;
        }

        if ("end_portal".equals(variant))
        {
            return spawn ? 0.88F : 0.92F;
        }

        return 1.0F;
    }

    /**
     * Plays a sound at the entity. It finds the level through m_9236_, level or getLevel, builds
     * the sound event and source, and reads x, y and z. It then calls the first level method
     * shaped (any, three doubles, sound, source, float, float), or falls back to an entity method
     * taking (sound, float, float). Any failure leaves it silent.
     */
    private static void playWorldSound(Object entity, String eventId, String sourceName, float volume, float pitch)
    {
        try
        {
            Object level = call(entity, "m_9236_");

            if (level == null)
            {
                level = call(entity, "level");
            }

            if (level == null)
            {
                level = call(entity, "getLevel");
            }

            if (level == null)
            {
                return;
            }

            Object sound = makeSoundEvent(eventId);
            Object source = makeSoundSource(sourceName);

            if (sound == null || source == null)
            {
                return;
            }

            // A missing coordinate getter gives 0.0 through getDouble, so that axis falls back to
            // the world origin.
            double x = getDouble(entity, "m_20185_", "getX");
            double y = getDouble(entity, "m_20186_", "getY");
            double z = getDouble(entity, "m_20189_", "getZ");

            for (Method m : level.getClass().getMethods())
            {
                Class<?>[] p = m.getParameterTypes();

                if (p.length == 8
                        && p[1] == double.class
                        && p[2] == double.class
                        && p[3] == double.class
                        && p[6] == float.class
                        && p[7] == float.class
                        && p[4].isAssignableFrom(sound.getClass())
                        && p[5].isAssignableFrom(source.getClass()))
                {
                    // p[0] is not checked; the null passed for it fits whatever reference type it
                    // is.
                    m.invoke(level, null, x, y, z, sound, source, volume, pitch);
                    return;
                }
            }

            for (Method m : entity.getClass().getMethods())
            {
                Class<?>[] p = m.getParameterTypes();

                if (p.length == 3
                        && p[1] == float.class
                        && p[2] == float.class
                        && p[0].isAssignableFrom(sound.getClass()))
                {
                    m.invoke(entity, sound, volume, pitch);
                    return;
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Returns the SoundSource constant whose name equals the argument exactly; a name that differs
     * from a constant, even only in case, makes valueOf throw, and the result is null.
     */
    private static Object makeSoundSource(String name)
    {
        try
        {
            Class<?> c = Class.forName("net.minecraft.sounds.SoundSource");
            return Enum.valueOf(c.asSubclass(Enum.class), name);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Builds a SoundEvent in order of preference: any public static one-argument factory that
     * takes a ResourceLocation and returns a SoundEvent, then a (ResourceLocation, float)
     * constructor with 64.0, then a (ResourceLocation) constructor. Returns null if all three
     * fail.
     */
    private static Object makeSoundEvent(String eventId)
    {
        try
        {
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Object loc = makeResourceLocation(resourceLocationClass, eventId);

            Class<?> soundEventClass = Class.forName("net.minecraft.sounds.SoundEvent");

            for (Method m : soundEventClass.getMethods())
            {
                if (!Modifier.isStatic(m.getModifiers()))
                {
                    continue;
                }

                Class<?>[] p = m.getParameterTypes();

                if (p.length != 1 || !p[0].isAssignableFrom(resourceLocationClass))
                {
                    continue;
                }

                if (!soundEventClass.isAssignableFrom(m.getReturnType()))
                {
                    continue;
                }

                try
                {
                    return m.invoke(null, loc);
                }
                catch (Throwable ignored)
                {
                }
            }

            try
            {
                return soundEventClass.getConstructor(resourceLocationClass, float.class).newInstance(loc, 64.0F);
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                return soundEventClass.getConstructor(resourceLocationClass).newInstance(loc);
            }
            catch (Throwable ignored)
            {
            }
        }
        catch (Throwable ignored)
        {
        }

        return null;
    }

    /**
     * Splits at the first colon and defaults the namespace to minecraft; "mod:sound" gives mod and
     * sound, while "sound" gives minecraft and sound. If the two-String constructor is
     * unavailable, the whole id goes to the one-String constructor.
     */
    private static Object makeResourceLocation(Class<?> resourceLocationClass, String id) throws Exception
    {
        int split = id.indexOf(':');
        String namespace = split >= 0 ? id.substring(0, split) : "minecraft";
        String path = split >= 0 ? id.substring(split + 1) : id;

        try
        {
            return resourceLocationClass.getConstructor(String.class, String.class).newInstance(namespace, path);
        }
        catch (Throwable ignored)
        {
            return resourceLocationClass.getConstructor(String.class).newInstance(id);
        }
    }

    /**
     * Reads the level's public field f_46443_ or isClientSide; any failure, including a missing
     * level, reports false.
     */
    private static boolean isClientSide(Object entity)
    {
        try
        {
            Object level = call(entity, "m_9236_");

            if (level == null)
            {
                level = call(entity, "getLevel");
            }

            if (level == null)
            {
                return false;
            }

            try
            {
                return level.getClass().getField("f_46443_").getBoolean(level);
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                return level.getClass().getField("isClientSide").getBoolean(level);
            }
            catch (Throwable ignored)
            {
            }
        }
        catch (Throwable ignored)
        {
        }

        return false;
    }

    /**
     * Tries the first method name, then the second; a missing or non-Number result gives 0.0.
     */
    private static double getDouble(Object target, String srgName, String mappedName)
    {
        Object value = call(target, srgName);

        if (value == null)
        {
            value = call(target, mappedName);
        }

        if (value instanceof Number number)
        {
            return number.doubleValue();
        }

        return 0.0D;
    }

    /**
     * Invokes a public no-argument method by exact name. A null target, a missing method, any
     * exception and a method that returns null all give null, so callers cannot tell them apart.
     */
    private static Object call(Object target, String method)
    {
        if (target == null)
        {
            return null;
        }

        try
        {
            return target.getClass().getMethod(method).invoke(target);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static String callString(Object target, String method)
    {
        Object value = call(target, method);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The tag readers call getString, getBoolean or getLong by reflection and fall back to an
     * empty string, false or 0 on any failure; the put helpers do nothing when they fail.
     */
    private static String tagGetString(Object tag, String key)
    {
        try
        {
            Method m = tag.getClass().getMethod("getString", String.class);
            Object value = m.invoke(tag, key);
            return value == null ? "" : String.valueOf(value);
        }
        catch (Throwable ignored)
        {
            return "";
        }
    }

    private static boolean tagGetBoolean(Object tag, String key)
    {
        try
        {
            Method m = tag.getClass().getMethod("getBoolean", String.class);
            Object value = m.invoke(tag, key);
            return value instanceof Boolean && (Boolean) value;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    private static long tagGetLong(Object tag, String key)
    {
        try
        {
            Method m = tag.getClass().getMethod("getLong", String.class);
            Object value = m.invoke(tag, key);
            return value instanceof Number number ? number.longValue() : 0L;
        }
        catch (Throwable ignored)
        {
            return 0L;
        }
    }

    private static void tagPutBoolean(Object tag, String key, boolean value)
    {
        try
        {
            tag.getClass().getMethod("putBoolean", String.class, boolean.class).invoke(tag, key, value);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void tagPutLong(Object tag, String key, long value)
    {
        try
        {
            tag.getClass().getMethod("putLong", String.class, long.class).invoke(tag, key, value);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }
}
