/*
 * Swaps the white divine dog renderer's texture for one from GoatjoRuntimeTenShadowsFix under the
 * key "divinedogwhite" when that helper returns a non-null location. If the helper returns null,
 * the renderer's default texture is used. @Pseudo allows the named renderer class to be absent
 * without failing the mixin.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoRuntimeTenShadowsFix;

import net.mcreator.jujutsucraft.entity.DivineDogWhiteEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraft.client.renderer.DivineDogWhiteRenderer", remap = false)
public abstract class ExactDivineDogWhiteRendererMixin {
    static {
        // Prints a log marker for this hook to standard output.
        System.out.println("[GoatjoShiny] registered exact Ten Shadows texture hook: divinedogwhite");
    }

    /**
     * With remapping off, each naming of the texture getter is spelled out by hand; require = 0
     * lets loading go on if neither is found.
     */
    @Inject(
            method = {
                    "getTextureLocation(Lnet/mcreator/jujutsucraft/entity/DivineDogWhiteEntity;)Lnet/minecraft/resources/ResourceLocation;",
                    "m_5478_(Lnet/mcreator/jujutsucraft/entity/DivineDogWhiteEntity;)Lnet/minecraft/resources/ResourceLocation;"
            },
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void goatjo$overrideTextureExact(DivineDogWhiteEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        ResourceLocation shiny = GoatjoRuntimeTenShadowsFix.overrideTexture(entity, "divinedogwhite");
        // Only a non-null result is applied; setting the return value on this cancellable callback
        // skips the renderer's own body.
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
