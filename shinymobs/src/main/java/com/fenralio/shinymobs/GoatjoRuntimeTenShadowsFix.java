/*
 * Turns a JujutsuCraft entity's shiny texture marker into a texture location in the jujutsucraft
 * namespace. overrideTexture accepts only classes in the jujutsucraft entity package and reads the
 * GoatjoShinyTexture string from persistent data. When that string is blank, it uses the entity's
 * getTexture result if that result contains "_goatjo_". normalizeTexturePath then turns the string
 * into a textures/entities/….png path. A null result means no override, and the name tag handler
 * uses it as its test.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves the shiny texture of a JujutsuCraft mob from its persistent data, or
 * from a current texture name containing _goatjo_, as a jujutsucraft texture location.
 */
public final class GoatjoRuntimeTenShadowsFix {
    /**
     * Immutable pair of strings, set only by the constructor.
     */
    public static final class Marker {
        public final String variant;
        public final String base;

        public Marker(String variant, String base) {
            this.variant = variant;
            this.base = base;
        }
    }

    private GoatjoRuntimeTenShadowsFix() {}

    public static ResourceLocation overrideTexture(Object entity, String variant) {
        try {
            if (entity == null)
                return null;
            // A prefix test on the fully qualified name, so classes in subpackages pass too.
            if (!entity.getClass().getName().startsWith("net.mcreator.jujutsucraft.entity."))
                return null;
            String texture = null;
            Object data = callNoArg(entity, "getPersistentData");
            if (data != null)
                texture = tagGetString(data, "GoatjoShinyTexture");
            // Fall back to the entity's own texture name when it already is a shiny one
            if (isBlank(texture)) {
                Object current = callNoArg(entity, "getTexture");
                if (current != null) {
                    String name = String.valueOf(current);
                    if (name.contains("_goatjo_"))
                        texture = name;
                }
            }
            if (isBlank(texture))
                return null;
            String path = normalizeTexturePath(texture);
            if (isBlank(path))
                return null;
            // The ResourceLocation constructor throws on invalid path characters such as uppercase
            // letters, and the catch then returns null.
            return new ResourceLocation("jujutsucraft", path);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String normalizeTexturePath(String raw) {
        if (raw == null)
            return null;
        // Backslashes become slashes, so "textures\entities\x.png" becomes
        // "textures/entities/x.png".
        String path = raw.trim().replace('\\', '/');
        if (path.isEmpty())
            return null;
        // The namespace is stripped before the assets prefix, so
        // "jujutsucraft:assets/jujutsucraft/entities/x" loses both and ends as
        // "textures/entities/x.png".
        if (path.startsWith("jujutsucraft:"))
            path = path.substring("jujutsucraft:".length());
        if (path.startsWith("assets/jujutsucraft/"))
            path = path.substring("assets/jujutsucraft/".length());
        if (path.startsWith("textures/entities/"))
            return path.endsWith(".png") ? path : path + ".png";
        if (path.startsWith("entities/"))
            return "textures/" + (path.endsWith(".png") ? path : path + ".png");
        // A bare name such as "dog" becomes "textures/entities/dog.png"; ".png" is appended only
        // when it is missing.
        return "textures/entities/" + (path.endsWith(".png") ? path : path + ".png");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Object callNoArg(Object target, String name) {
        try {
            Method m = target.getClass().getMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String tagGetString(Object tag, String key) {
        try {
            // The first getter name that invokes without throwing wins; its result is stringified,
            // and a null result stays null.
            Object out = tag.getClass().getMethod("getString", String.class).invoke(tag, key);
            return out == null ? null : String.valueOf(out);
        } catch (Throwable ignored) {
        }
        try {
            Object out = tag.getClass().getMethod("m_128461_", String.class).invoke(tag, key);
            return out == null ? null : String.valueOf(out);
        } catch (Throwable ignored) {
        }
        return null;
    }
}
