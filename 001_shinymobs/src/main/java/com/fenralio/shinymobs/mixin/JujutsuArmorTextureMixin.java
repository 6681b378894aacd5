package com.fenralio.shinymobs.mixin;

import com.fenralio.shinymobs.GoatjoStaticTenShadowsShinyFix;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.minecraftforge.client.ForgeHooksClient", remap = false)
public abstract class JujutsuArmorTextureMixin {
    /**
     * Starts from the texture path already set for return, so that value must exist before this
     * runs. A null result keeps that path.
     */
    private static void goatjo$overrideForgeArmorTexture(
            Entity entity,
            ItemStack stack,
            String texture,
            EquipmentSlot slot,
            String type,
            CallbackInfoReturnable<String> info
    ) {
        String shiny = GoatjoStaticTenShadowsShinyFix.overrideArmorTexture(info.getReturnValue(), entity);
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }

    /**
     * Same override for the signature with the stack before the entity. A null result keeps the
     * chosen path.
     */
    private void goatjo$overrideArmorTexture(
            ItemStack stack,
            Entity entity,
            EquipmentSlot slot,
            String type,
            CallbackInfoReturnable<String> info
    ) {
        String shiny = GoatjoStaticTenShadowsShinyFix.overrideArmorTexture(info.getReturnValue(), entity);
        if (shiny != null) {
            info.setReturnValue(shiny);
        }
    }
}
