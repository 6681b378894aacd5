/*
 * Rewrites the armor texture paths that Forge's client hooks return. After either getArmorTexture
 * overload has built its path, the overrideArmorTexture helper receives that path and the wearing
 * entity. When the helper returns a string, it becomes the result, and when it returns null,
 * Forge's path stands.
 */
package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoStaticTenShadowsShinyFix;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.minecraftforge.client.ForgeHooksClient", remap = false)
public abstract class JujutsuArmorTextureMixin {
    /**
     * Starts from the texture path already set for return, so that value must exist before this
     * runs. A null result keeps that path.
     */
    @Inject(
            method = "getArmorTexture(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;Ljava/lang/String;Lnet/minecraft/world/entity/EquipmentSlot;Ljava/lang/String;)Ljava/lang/String;",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void goatjo$overrideForgeArmorTexture(
            Entity entity,
            ItemStack stack,
            String texture,
            EquipmentSlot slot,
            String type,
            CallbackInfoReturnable<String> info
    ) {
        // At RETURN the method has already built its path, so getReturnValue hands the helper the
        // value Forge was about to return.
        String shiny = GoatjoStaticTenShadowsShinyFix.overrideArmorTexture(info.getReturnValue(), entity);
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }

    /**
     * Same override for the signature with the stack before the entity. A null result keeps the
     * chosen path.
     */
    @Inject(
            method = "getArmorTexture(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/EquipmentSlot;Ljava/lang/String;)Ljava/lang/String;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void goatjo$overrideArmorTexture(
            ItemStack stack,
            Entity entity,
            EquipmentSlot slot,
            String type,
            CallbackInfoReturnable<String> info
    ) {
        // Unlike the first hook, this one sets require = 0, so a missing overload does not stop
        // loading. The helper gets the returned path the same way.
        String shiny = GoatjoStaticTenShadowsShinyFix.overrideArmorTexture(info.getReturnValue(), entity);
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
