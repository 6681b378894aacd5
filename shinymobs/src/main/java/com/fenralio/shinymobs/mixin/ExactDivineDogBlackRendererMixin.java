/*
 * Replaces the texture that the black divine dog renderer returns whenever
 * GoatjoRuntimeTenShadowsFix supplies one for the key "divinedogblack", and otherwise keeps the
 * renderer's own result. @Pseudo lets this mixin be declared against a renderer class that may not
 * be present.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoRuntimeTenShadowsFix;

import net.mcreator.jujutsucraft.entity.DivineDogBlackEntity;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraft.client.renderer.DivineDogBlackRenderer", remap = false)
public abstract class ExactDivineDogBlackRendererMixin {
    static {
        // Writes a line to standard output as a log marker for this hook.
        System.out.println("[GoatjoShiny] registered exact Ten Shadows texture hook: divinedogblack");
    }

    /**
     * Both the plain and the intermediary method names are listed because remap = false turns off
     * name translation, so either runtime naming can match; require = 0 means a miss is not an
     * error.
     */
    @Inject(
            method = {
                    "getTextureLocation(Lnet/mcreator/jujutsucraft/entity/DivineDogBlackEntity;)Lnet/minecraft/resources/ResourceLocation;",
                    "m_5478_(Lnet/mcreator/jujutsucraft/entity/DivineDogBlackEntity;)Lnet/minecraft/resources/ResourceLocation;"
            },
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void goatjo$overrideTextureExact(DivineDogBlackEntity entity, CallbackInfoReturnable<ResourceLocation> info) {
        ResourceLocation shiny = GoatjoRuntimeTenShadowsFix.overrideTexture(entity, "divinedogblack");
        // A null result leaves the callback untouched, so the original method runs; setting a
        // value ends the method with the replacement.
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
