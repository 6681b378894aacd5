/*
 * Runs a check at the start of GoatjoShinyDex.scanStack and stops the method when
 * GoatjoShinyDexOwnershipLock says this player and entry should not unlock.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoShinyDex;
import com.fenralio.shinymobs.GoatjoShinyDexOwnershipLock;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GoatjoShinyDex.class, remap = false)
public abstract class GoatjoShinyDexOwnershipMixin {
    @Inject(method = "scanStack", at = @At("HEAD"), cancellable = true)
    private static void goatjo$lockDexOwnership(Player player, Object entry, CallbackInfo info) {
        // Cancelling at HEAD skips the whole body, so none of its effects apply to this call.
        if (GoatjoShinyDexOwnershipLock.shouldSkipUnlock(player, entry)) {
            info.cancel();
        }
    }
}
