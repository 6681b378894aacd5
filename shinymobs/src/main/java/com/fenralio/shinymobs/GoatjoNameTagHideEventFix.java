/*
 * Hides the name tag of an entity on the client when the Ten Shadows texture resolver finds a
 * shiny texture for it. A non-null resolver result is the only signal, and any throwable leaves
 * the tag to default handling.
 */
package com.fenralio.shinymobs;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", // client handlers only
        value = Dist.CLIENT)
@SuppressWarnings("removal")
public final class GoatjoNameTagHideEventFix {
    private GoatjoNameTagHideEventFix() {}

    static {
        System.out.println("[GoatjoShiny] registered client particle/name handlers");
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // Hide the name tag of any entity that has a Ten Shadows texture override.
        try {
            if (GoatjoRuntimeTenShadowsFix.overrideTexture(event.getEntity(), "") != null) {
                // DENY on RenderNameTagEvent stops the tag from rendering, overriding the vanilla
                // decision.
                event.setResult(Event.Result.DENY);
            }
        } catch (Throwable ignored) {}
    }

}
