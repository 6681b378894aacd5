/*
 * Decides whether an entity joining a level should skip the automatic shiny roll. It skips when
 * the entity was loaded from disk, or when the entity's persistent data holds a prison lock value
 * or the lock texture marker. Every reflective failure yields false, so the roll then goes ahead.
 */
package com.fenralio.shinymobs;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class GoatjoPrisonNoShinyRoll {
    private GoatjoPrisonNoShinyRoll() {}

    public static boolean shouldSkipAutoRoll(EntityJoinLevelEvent event) {
        try {
            if (loadedFromDisk(event)) return true;
            Object entity = call(event, "getEntity");
            if (entity == null) return false;
            Object data = call(entity, "getPersistentData");
            if (data == null) return false;
            String lock = tagGetString(data, "GoatjoPrisonShinyLocked");
            // Accepted lock values are "non_shiny" or "true" in any case, or exactly "1". A
            // missing key reads as "" and matches none of them.
            if ("non_shiny".equalsIgnoreCase(lock) || "true".equalsIgnoreCase(lock) || "1".equals(lock)) return true;
            String tex = tagGetString(data, "GoatjoShinyTexture");
            return "GOATJO_PRISON_NON_SHINY_LOCK".equals(tex);
        } catch (Throwable ignored) { return false; }
    }

    private static boolean loadedFromDisk(Object event) {
        // When the event class has no loadedFromDisk method, this returns false and the data
        // checks decide.
        try { Object v = event.getClass().getMethod("loadedFromDisk").invoke(event); return v instanceof Boolean && (Boolean) v; } catch (Throwable ignored) { return false; }
    }

    private static Object call(Object obj, String m) {
        try { return obj.getClass().getMethod(m).invoke(obj); } catch (Throwable ignored) { return null; }
    }

    private static String tagGetString(Object tag, String key) {
        // Only the alternate getter name is tried; a non-String result or any failure becomes "".
        try { Object v = tag.getClass().getMethod("m_128461_", String.class).invoke(tag, key); return v instanceof String ? (String) v : ""; } catch (Throwable ignored) { return ""; }
    }
}
