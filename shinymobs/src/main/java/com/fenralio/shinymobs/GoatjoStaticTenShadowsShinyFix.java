/*
 * Exposes static texture, armor-texture and variant hooks for an entity, each returning null
 * without using its arguments.
 */
package com.fenralio.shinymobs;

import net.minecraft.resources.ResourceLocation;

public final class GoatjoStaticTenShadowsShinyFix
{
    private GoatjoStaticTenShadowsShinyFix()
    {
    }

    public static ResourceLocation overrideTexture(Object entity, String originalPath)
    {
        return null;
    }

    public static String overrideArmorTexture(String originalPath, Object entity)
    {
        return null;
    }

    public static String variantFor(Object entity)
    {
        return null;
    }
}
