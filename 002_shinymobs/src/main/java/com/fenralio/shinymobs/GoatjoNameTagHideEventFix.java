package com.fenralio.shinymobs;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", value = Dist.CLIENT)
/**
 * Client-side name tag handling; currently disabled.
 */
public final class GoatjoNameTagHideEventFix {
	private GoatjoNameTagHideEventFix() {
	}

	@SubscribeEvent
	public static void onRenderNameTag(RenderNameTagEvent event) {
		// Returns without touching the event, so name tags render as other listeners leave them.
		return;
	}
}
