/*
 * Removes shiny persistent-data keys, shiny marker custom names and custom-name visibility from
 * entities whose class name matches a fixed set of keys. Both Forge handlers pass their entity to
 * cleanup: every entity that joins a level, and every living entity on each tick. cleanup filters
 * by class name and then runs the three clearing steps in order. Entity methods are reached only
 * through reflection, trying a readable name and then an alternate name, and each failure is
 * swallowed, so an entity lacking a method is left as it is.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Safety net for broken Ten Shadow entities.
 * Strips Goatjo shiny tags and marker names from them when they join the level and on every tick.
 */
@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoatjoBrokenTenShadowsCleanup {
    /**
     * Matched as substrings of the lowercased class names, so keys must be lowercase; a class
     * named DivineDogWhiteEntity becomes "divinedogwhiteentity", which contains "divinedogwhite".
     */
    private static final String[] BROKEN_CLASS_KEYS = new String[] {
        "divinedogwhite", "divinedogblack", "maxelephant", "rounddeer", "piercingox", "greatserpent", "serpententity"
    };

    /**
     * Each key is removed through two method names in clearShinyTags.
     */
    private static final String[] TAGS = new String[] {
        "GoatjoShinyVariant",
        "GoatjoShinyBaseTexture",
        "GoatjoShinyTexture",
        "GoatjoShinyDisplayName",
        "GoatjoShinySpawnSoundPlayed",
        "GoatjoShinyNextAmbientMs",
        "GoatjoAccessoryVariantSynced"
    };

    private GoatjoBrokenTenShadowsCleanup() {}

    /**
     * LOWEST priority makes this run after handlers at higher priorities for the same join event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoinCleanup(EntityJoinLevelEvent event) {
        cleanup(event == null ? null : event.getEntity());
    }

    /**
     * HIGHEST priority makes this run before lower-priority tick handlers, so the entity is
     * already cleared when they see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTickCleanup(LivingEvent.LivingTickEvent event) {
        cleanup(event == null ? null : event.getEntity());
    }

    private static void cleanup(Object entity) {
        // The null check must come first because isBrokenTenShadow calls getClass on the entity.
        if (entity == null || !isBrokenTenShadow(entity)) return;
        clearShinyTags(entity);
        clearMarkerName(entity);
        hideName(entity);
    }

    private static boolean isBrokenTenShadow(Object entity) {
        String cls = entity.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
        // The fully qualified name includes the package, so a key found in a package segment also
        // counts as a match.
        String full = entity.getClass().getName().toLowerCase(java.util.Locale.ROOT);
        for (String key : BROKEN_CLASS_KEYS) {
            if (cls.contains(key) || full.contains(key)) return true;
        }
        return false;
    }

    private static void clearShinyTags(Object entity) {
        // callNoArg returns from the first name that invokes without throwing, even when that call
        // returns null, so the alternate name is not tried in that case.
        Object data = callNoArg(entity, "getPersistentData", "m_19880_");
        if (data == null) return;
        for (String key : TAGS) {
            // Both removal names are called for every key; a name the data class lacks throws, and
            // the error is swallowed.
            callStringArg(data, "remove", key);
            callStringArg(data, "m_128473_", key);
        }
    }

    private static void clearMarkerName(Object entity) {
        Object name = callNoArg(entity, "getCustomName", "m_5446_");
        if (name == null) return;
        // The check uses the name object's toString, testing case-sensitively for "GJSM" or for
        // "goatjo" in any case; a text containing "Goatjo" lowercases to "goatjo" and is cleared.
        String text = String.valueOf(name);
        if (!text.contains("GJSM") && !text.toLowerCase(java.util.Locale.ROOT).contains("goatjo")) return;
        trySetCustomNameNull(entity, "setCustomName");
        trySetCustomNameNull(entity, "m_6593_");
    }

    private static void hideName(Object entity) {
        // Runs for every matching entity, whether or not a marker name was found.
        callBooleanArg(entity, "setCustomNameVisible", false);
        callBooleanArg(entity, "m_20340_", false);
    }

    private static Object callNoArg(Object target, String... names) {
        for (String name : names) {
            try {
                Method m = target.getClass().getMethod(name);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static void callStringArg(Object target, String name, String value) {
        try {
            Method m = target.getClass().getMethod(name, String.class);
            m.setAccessible(true);
            m.invoke(target, value);
        } catch (Throwable ignored) {}
    }

    private static void callBooleanArg(Object target, String name, boolean value) {
        try {
            Method m = target.getClass().getMethod(name, boolean.class);
            m.setAccessible(true);
            m.invoke(target, value);
        } catch (Throwable ignored) {}
    }

    private static void trySetCustomNameNull(Object entity, String name) {
        try {
            // getMethod needs the exact Component parameter type, so the class is loaded by name;
            // if loading fails, the attempt ends quietly.
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            Method m = entity.getClass().getMethod(name, componentClass);
            m.setAccessible(true);
            // The cast makes invoke receive one null argument; a bare null would be taken as an
            // empty argument array.
            m.invoke(entity, (Object) null);
        } catch (Throwable ignored) {}
    }
}
