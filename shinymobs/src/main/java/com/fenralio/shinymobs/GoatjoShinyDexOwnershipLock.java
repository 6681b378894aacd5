/*
 * Decides whether a player's unlock from an item stack should be skipped because another player
 * already claimed that shiny. It reads the stack's NBT tag, finds a shiny variant from several
 * variant and texture keys, and stops unless the variant is gold, diamond or end_portal. If no
 * owner is recorded, it stamps the current player's UUID and name into the stack, so the first
 * player to reach it becomes the owner. Any other player gets a rate-limited chat warning and a
 * true result. All game access goes through reflective calls that try a list of method names in
 * order, and any failure yields false.
 */
package com.fenralio.shinymobs;

import java.util.Locale;
import java.util.UUID;
import java.util.WeakHashMap;

public final class GoatjoShinyDexOwnershipLock {
    private static final String OWNER_UUID = "GoatjoDexIndexedOwner";
    private static final String OWNER_NAME = "GoatjoDexIndexedOwnerName";
    /**
     * Maps a player object to the earliest time in milliseconds when that player may be warned
     * again; weak keys let entries vanish once the player object is no longer reachable.
     */
    private static final WeakHashMap<Object, Long> NEXT_WARN_MS = new WeakHashMap<Object, Long>();

    private GoatjoShinyDexOwnershipLock() {
    }

    /**
     * Returns true only when a tracked shiny stack carries an owner UUID that differs from this
     * player's; every error path, including missing data, returns false so the unlock proceeds.
     */
    public static boolean shouldSkipUnlock(Object player, Object stack) {
        try {
            if (player == null || stack == null) return false;
            Object tag = callNoArg(stack, "m_41783_", "getTag");
            if (tag == null) return false;
            if (!contains(tag, "EntityData")) return false;

            Object entityData = getCompound(tag, "EntityData");
            Object forgeData = entityData == null ? null : getCompound(entityData, "ForgeData");
            // Explicit variant keys take precedence over texture keys. For example, if no variant
            // strings are set but EntityData's Texture contains "goatjo_diamond",
            // variantFromTexture yields "diamond".
            String storedVariant = firstNonBlank(
                    getString(tag, "StoredShinyVariant"),
                    getString(entityData, "GoatjoShinyVariant"),
                    getString(forgeData, "GoatjoShinyVariant"),
                    variantFromTexture(firstNonBlank(
                            getString(tag, "StoredShinyTexture"),
                            getString(entityData, "GoatjoShinyTexture"),
                            getString(forgeData, "GoatjoShinyTexture"),
                            getString(entityData, "Texture"))));
            // Any variant other than gold, diamond or end_portal after normalizing, including an
            // empty one, is never locked.
            if (!isTrackedShinyVariant(normalizeVariant(storedVariant))) return false;

            String playerId = playerUuid(player);
            if (isBlank(playerId)) return false;

            String indexedOwner = firstNonBlank(
                    getString(tag, OWNER_UUID),
                    getString(entityData, OWNER_UUID),
                    getString(forgeData, OWNER_UUID));
            // First claim: the owner is written into the root tag, EntityData and ForgeData, and
            // false is returned so this player's own unlock still counts.
            if (isBlank(indexedOwner)) {
                Object owned = callNoArg(stack, "m_41784_", "getOrCreateTag");
                // If getOrCreateTag cannot be called or returns null, the stamp goes into the tag
                // that was already read.
                if (owned == null) owned = tag;
                putString(owned, OWNER_UUID, playerId);
                String name = playerName(player);
                if (!isBlank(name)) putString(owned, OWNER_NAME, name);
                if (entityData != null) {
                    putString(entityData, OWNER_UUID, playerId);
                    if (!isBlank(name)) putString(entityData, OWNER_NAME, name);
                }
                if (forgeData != null) {
                    putString(forgeData, OWNER_UUID, playerId);
                    if (!isBlank(name)) putString(forgeData, OWNER_NAME, name);
                    // The edited child compounds are put back under their keys so the changes end
                    // up stored in the parent tags.
                    if (entityData != null) putTag(entityData, "ForgeData", forgeData);
                }
                if (entityData != null) putTag(owned, "EntityData", entityData);
                return false;
            }

            // UUID strings are compared case-insensitively, so the same UUID in different letter
            // case still counts as the owner.
            if (indexedOwner.equalsIgnoreCase(playerId)) return false;
            // The warning may be suppressed by the throttle, but the unlock is skipped regardless.
            maybeWarn(player, indexedOwner);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sends at most one warning per player object per 5000 ms. For example, a call at t=1000 sets
     * the next allowed time to 6000, so calls at 1000 to 5999 send nothing, and a call at 6000
     * sends again.
     */
    private static void maybeWarn(Object player, String ownerUuid) {
        try {
            long now = System.currentTimeMillis();
            Long next = NEXT_WARN_MS.get(player);
            if (next != null && now < next) return;
            NEXT_WARN_MS.put(player, now + 5000L);
            send(player, "§cThis shiny was already indexed by another player, so it will not count for your Dex.");
        } catch (Throwable ignored) {
        }
    }

    private static boolean isTrackedShinyVariant(String variant) {
        return "gold".equals(variant) || "diamond".equals(variant) || "end_portal".equals(variant);
    }

    /**
     * Lowercases, trims, and turns hyphens and spaces into underscores, then checks end_portal
     * before diamond and gold. So "End-Portal Gold" becomes "end_portal_gold" and maps to
     * end_portal, while "Diamond Gold" maps to diamond. Unmatched text is returned as normalized.
     */
    private static String normalizeVariant(String text) {
        if (text == null) return "";
        String value = text.toLowerCase(Locale.ROOT).trim().replace('-', '_').replace(' ', '_');
        if (value.equals("galaxy") || value.equals("endportal") || value.equals("end_portal_shiny")
                || value.contains("end_portal") || value.contains("goatjo_end_portal")) return "end_portal";
        if (value.contains("diamond") || value.contains("goatjo_diamond")) return "diamond";
        if (value.contains("gold") || value.contains("goatjo_gold")) return "gold";
        return value;
    }

    /**
     * Only matches substrings containing "goatjo_" and returns "" when none match, so an unrelated
     * texture never supplies a variant.
     */
    private static String variantFromTexture(String text) {
        if (text == null) return "";
        String value = text.toLowerCase(Locale.ROOT);
        if (value.contains("_goatjo_end_portal") || value.contains("goatjo_end_portal")) return "end_portal";
        if (value.contains("_goatjo_diamond") || value.contains("goatjo_diamond")) return "diamond";
        if (value.contains("_goatjo_gold") || value.contains("goatjo_gold")) return "gold";
        return "";
    }

    /**
     * Tries the string UUID getters first, then the UUID object getters; returns "" if both fail,
     * which makes shouldSkipUnlock give up.
     */
    private static String playerUuid(Object player) {
        try {
            Object value = callNoArg(player, "getStringUUID", "m_20149_");
            if (value != null && !isBlank(String.valueOf(value))) return String.valueOf(value);
        } catch (Throwable ignored) {
        }
        try {
            Object value = callNoArg(player, "getUUID", "m_20148_");
            if (value instanceof UUID) return ((UUID)value).toString();
            if (value != null && !isBlank(String.valueOf(value))) return String.valueOf(value);
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Prefers the game profile name, then the text of the display name component; "" means no name
     * is stored.
     */
    private static String playerName(Object player) {
        try {
            Object profile = callNoArg(player, "getGameProfile", "m_36316_");
            Object value = callNoArg(profile, "getName");
            if (value != null) return String.valueOf(value);
        } catch (Throwable ignored) {
        }
        try {
            Object value = callNoArg(player, "getName", "m_5446_");
            value = callNoArg(value, "getString", "m_7532_");
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Like the other tag helpers, this returns a neutral value (false, "", null or no-op) on null
     * input or any reflective failure rather than throwing.
     */
    private static boolean contains(Object tag, String key) {
        if (tag == null || key == null) return false;
        try {
            Object result = call(tag, new String[]{"contains", "m_128441_"}, new Class[]{String.class}, new Object[]{key});
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String getString(Object tag, String key) {
        if (tag == null || key == null) return "";
        try {
            Object result = call(tag, new String[]{"getString", "m_128461_"}, new Class[]{String.class}, new Object[]{key});
            return result == null ? "" : String.valueOf(result);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static Object getCompound(Object tag, String key) {
        if (tag == null || key == null) return null;
        try {
            return call(tag, new String[]{"getCompound", "m_128469_"}, new Class[]{String.class}, new Object[]{key});
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void putString(Object tag, String key, String value) {
        if (tag == null || key == null || value == null) return;
        try {
            call(tag, new String[]{"putString", "m_128359_"}, new Class[]{String.class, String.class}, new Object[]{key, value});
        } catch (Throwable ignored) {
        }
    }

    private static void putTag(Object parent, String key, Object child) {
        if (parent == null || key == null || child == null) return;
        try {
            // The Tag class is loaded at runtime because getMethod needs the exact declared
            // parameter type for put.
            Class<?> tagClass = Class.forName("net.minecraft.nbt.Tag");
            call(parent, new String[]{"put", "m_128365_"}, new Class[]{String.class, tagClass}, new Object[]{key, child});
        } catch (Throwable ignored) {
        }
    }

    private static void send(Object player, String text) {
        try {
            Object component = literal(text);
            if (component == null) return;
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            // The method is looked up with the signature (Component, boolean), and Boolean.TRUE is
            // passed for the boolean.
            call(player, new String[]{"sendSystemMessage", "m_5661_"}, new Class[]{componentClass, boolean.class}, new Object[]{component, Boolean.TRUE});
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries each static factory name in turn and returns the first component created, or null if
     * none works.
     */
    private static Object literal(String text) {
        try {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            for (String name : new String[]{"literal", "m_237113_"}) {
                try {
                    java.lang.reflect.Method method = componentClass.getMethod(name, String.class);
                    method.setAccessible(true);
                    return method.invoke(null, text);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String firstNonBlank(String... values) {
        if (values == null) return "";
        for (String value : values) {
            if (!isBlank(value)) return value;
        }
        return "";
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Object callNoArg(Object target, String... names) throws Exception {
        return call(target, names, new Class<?>[0], new Object[0]);
    }

    /**
     * Tries each name with the exact parameter types, first among public methods, including
     * inherited ones, then among the class's own declared methods. A Class target invokes a static
     * method. Any failure, including an exception thrown by the invoked method, moves on to the
     * next name. The last failure is rethrown; it is wrapped in a RuntimeException if it is not an
     * Exception.
     */
    private static Object call(Object target, String[] names, Class<?>[] paramTypes, Object[] args) throws Exception {
        if (target == null) return null;
        Class<?> clazz = target instanceof Class<?> ? (Class<?>)target : target.getClass();
        Throwable last = null;
        for (String name : names) {
            try {
                java.lang.reflect.Method method;
                try {
                    method = clazz.getMethod(name, paramTypes);
                } catch (NoSuchMethodException ex) {
                    method = clazz.getDeclaredMethod(name, paramTypes);
                }
                method.setAccessible(true);
                return method.invoke(target instanceof Class<?> ? null : target, args);
            } catch (Throwable ex) {
                last = ex;
            }
        }
        if (last instanceof Exception) throw (Exception)last;
        throw new RuntimeException(last);
    }
}
