/*
 * Replaces the texture that RabbitEscapeRenderer returns with one found by the shared
 * overrideTexture helper under the key rabbitescape. When the lookup gives null, the renderer
 * returns its own texture.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoRuntimeTenShadowsFix;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "net.mcreator.jujutsucraft.client.renderer.RabbitEscapeRenderer",
        remap = false
)
public abstract class RabbitEscapeRendererMixin {
    /**
     * Both method strings share one descriptor, and require = 0 lets loading go on when neither
     * one matches.
     */
    @Inject(
            method = {
                    "getTextureLocation(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/resources/ResourceLocation;",
                    "m_5478_(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/resources/ResourceLocation;"
            },
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void goatjo$overrideTexture(@Coerce Object entity, CallbackInfoReturnable<ResourceLocation> info) {
        // @Coerce lets the handler take the Entity argument as a plain Object, so the helper
        // receives whatever entity the renderer was given.
        ResourceLocation shiny = GoatjoRuntimeTenShadowsFix.overrideTexture(entity, "rabbitescape");
        // Setting a value at HEAD skips the renderer's own body.
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
