/*
 * Subscribes to the Forge event bus on the client distribution only. Its static initializer prints
 * a console line once the JVM initialises the class.
 */
package com.fenralio.shinymobs;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT limits registration of this subscriber to the client distribution.
 */
@Mod.EventBusSubscriber(modid = "goatjo_shiny_mobs", value = Dist.CLIENT)
@SuppressWarnings("removal")
public final class GoatjoClientHandlerBootstrap {
    private GoatjoClientHandlerBootstrap() {}

    static {
        System.out.println("[GoatjoShiny] registered Ten Shadows texture hooks");
    }

    @SubscribeEvent
    public static void onClientLivingTick(LivingEvent.LivingTickEvent event) {
    }

}
