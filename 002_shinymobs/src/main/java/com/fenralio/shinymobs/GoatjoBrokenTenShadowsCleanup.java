package com.fenralio.shinymobs;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
/**
 * Disabled cleanup for the broken Ten Shadows giant.
 */
public final class GoatjoBrokenTenShadowsCleanup {
	private GoatjoBrokenTenShadowsCleanup() {
	}

	/**
	 * Returns at once, so this handler stays on the Forge bus but never changes the event or the
	 * entity.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onJoinCleanup(EntityJoinLevelEvent event) {
		return;
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onTickCleanup(LivingEvent.LivingTickEvent event) {
		// Also returns at once; its highest priority has no effect on other listeners.
		return;
	}
}
