package com.fenralio.shinymobs;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
/**
 * Sound and debug command handlers; currently disabled.
 */
public final class GoatjoShinySoundSystemFix {
	private GoatjoShinySoundSystemFix() {
	}

	/**
	 * All three handlers have empty bodies. They stay subscribed on the Forge bus but add no
	 * sound, tick or command behavior.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onEntityJoin(EntityJoinLevelEvent event) {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRegisterCommands(RegisterCommandsEvent event) {
	}
}
