/*
 * Intercepts the max elephant renderer's texture getter at its start and asks
 * GoatjoRuntimeTenShadowsFix for a replacement keyed "maxelephant". Any non-null location is
 * returned instead of the default. Because of @Pseudo, the string-named target class is not
 * required to exist.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoRuntimeTenShadowsFix;

import net.mcreator.jujutsucraft.entity.MaxElephantEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraft.client.renderer.MaxElephantRenderer", remap = false)
public abstract class ExactMaxElephantRendererMixin {
    static {
        // Logs to standard output that this hook's class was initialised.
        System.out.println("[GoatjoShiny] registered exact Ten Shadows texture hook: maxelephant");
    }

    /**
     * Hooks the plain name and the intermediary name, since remap = false means no name mapping;
     * require = 0 makes a missing match harmless.
     */
    @Inject(
            method = {
                    "getTextureLocation(Lnet/mcreator/jujutsucraft/entity/MaxElephantEntity;)Lnet/minecraft/resources/ResourceLocation;",
                    "m_5478_(Lnet/mcreator/jujutsucraft/entity/MaxElephantEntity;)Lnet/minecraft/resources/ResourceLocation;"
            },
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void goatjo$overrideTextureExact(MaxElephantEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        ResourceLocation shiny = GoatjoRuntimeTenShadowsFix.overrideTexture(entity, "maxelephant");
        // setReturnValue also cancels the original method; a null result skips this, and the
        // default texture stands.
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
