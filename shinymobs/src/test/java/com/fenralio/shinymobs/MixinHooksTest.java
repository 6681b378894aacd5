/*
 * Checks the mixin handlers by calling each one as its injection point would, with hand-built
 * callback info, along with the ownership lock and the mixin config file. prisonItem builds the
 * prison-realm item layout, an EntityData compound with the variant and base texture, which
 * DexTest also uses. Handlers are found by their "goatjo$" name prefix. scanAsInjected pairs the
 * ownership handler with the dex scan in the same order as an injection at the head of scanStack.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenralio.shinymobs.mixin.DivineDogBlackRendererMixin;
import com.fenralio.shinymobs.mixin.ExactDivineDogBlackRendererMixin;
import com.fenralio.shinymobs.mixin.GoatjoShinyDexOwnershipMixin;
import com.fenralio.shinymobs.mixin.JujutsuArmorTextureMixin;
import net.mcreator.jujutsucraft.entity.JujutsuMobEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Game;

/** No Mixin runtime here: each handler is called as its injected target would call it. */
class MixinHooksTest {
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        player = Game.boot();
    }

    static ItemStack prisonItem(String variant, String base) {
        CompoundTag entityData = new CompoundTag();
        entityData.putString("GoatjoShinyVariant", variant);
        entityData.putString("GoatjoShinyBaseTexture", base);
        ItemStack stack = new ItemStack(new Item("jujutsucraft:prison_realm"));
        stack.getOrCreateTag().put("EntityData", entityData);
        return stack;
    }

    @Test
    void rendererHooksGiveAShinyMobItsShinyTextureAndKeepAPlainOne() throws Exception {
        // The shiny mob's texture name carries the "_goatjo_gold" suffix; the plain mob keeps its
        // default.
        JujutsuMobEntity shiny = TestHost.mob(player.level(), "jujutsucraft:divine_dog_black");
        shiny.setTexture("divine_dog_black_goatjo_gold");
        JujutsuMobEntity plain = TestHost.mob(player.level(), "jujutsucraft:divine_dog_black");
        ResourceLocation original = new ResourceLocation("jujutsucraft", "textures/entities/divine_dog_black.png");

        // Each hook is an anonymous subclass instance, so render reads handlers from
        // getSuperclass, which is the mixin class itself.
        for (Object hook : new Object[]{new DivineDogBlackRendererMixin() {}, new ExactDivineDogBlackRendererMixin() {}}) {
            assertEquals("jujutsucraft:textures/entities/divine_dog_black_goatjo_gold.png", render(hook, shiny, original).toString());
            // assertSame: for a plain mob the handlers leave the original location object
            // untouched.
            assertSame(original, render(hook, plain, original));
        }
    }

    /**
     * Seeds the callback with the original location, invokes every "goatjo$" handler in turn and
     * returns whatever value they leave. setAccessible lets it call handlers that are not public.
     */
    private static ResourceLocation render(Object hook, Entity entity, ResourceLocation original) throws Exception {
        CallbackInfoReturnable<ResourceLocation> info = new CallbackInfoReturnable<>("getTextureLocation", true, original);
        for (Method handler : hook.getClass().getSuperclass().getDeclaredMethods()) {
            if (!handler.getName().startsWith("goatjo$")) continue;
            handler.setAccessible(true);
            handler.invoke(hook, entity, info);
        }
        return info.getReturnValue();
    }

    @Test
    void theFirstScannerOwnsAShinyItemAndAnotherPlayersScanIsCancelled() throws Exception {
        ServerPlayer other = TestHost.newPlayer(player, "Other");
        ItemStack item = prisonItem("gold", "sukuna");

        // The first scan is not cancelled, so it records the collection and claims the item.
        // Another player's scan of the same stack is cancelled with a message, while the owner can
        // still scan it.
        assertFalse(scanAsInjected(player, item));
        assertTrue(GoatjoShinyDex.isCollected(player, "gold", "sukuna"));

        String printed = TestHost.printed(() -> assertTrue(scanAsInjected(other, item)));
        assertFalse(GoatjoShinyDex.isCollected(other, "gold", "sukuna"));
        assertTrue(printed.contains("already indexed by another player"));
        assertFalse(scanAsInjected(player, item));
    }

    /**
     * Runs the lock handler first and calls scanStack only when the lock did not cancel, then
     * reports whether it cancelled.
     */
    static boolean scanAsInjected(Player player, ItemStack stack) throws Exception {
        CallbackInfo info = new CallbackInfo("scanStack", true);
        TestHost.callStatic(GoatjoShinyDexOwnershipMixin.class, "goatjo$lockDexOwnership",
                new Class<?>[]{Player.class, Object.class, CallbackInfo.class}, player, stack, info);
        if (!info.isCancelled()) {
            TestHost.callStatic(GoatjoShinyDex.class, "scanStack", new Class<?>[]{Player.class, Object.class}, player, stack);
        }
        return info.isCancelled();
    }

    @Test
    void ownershipIsClaimedOnlyForTrackedShiniesAndIgnoresUuidCase() throws Exception {
        ServerPlayer other = TestHost.newPlayer(player, "Other");
        // Netherite is not a tracked variant here: no owner tag is written, and neither player is
        // blocked.
        ItemStack untracked = prisonItem("netherite", "jogo");
        assertFalse(GoatjoShinyDexOwnershipLock.shouldSkipUnlock(player, untracked));
        assertFalse(GoatjoShinyDexOwnershipLock.shouldSkipUnlock(other, untracked));
        assertFalse(untracked.getTag().contains("GoatjoDexIndexedOwner"));

        ItemStack owned = prisonItem("diamond", "jogo");
        // The owner is stored as an upper-case UUID, yet its own player still passes, so the
        // comparison ignores case. Another player is blocked, while a bare prison item with no tag
        // blocks nobody.
        owned.getTag().getCompound("EntityData").putString("GoatjoDexIndexedOwner", player.getStringUUID().toUpperCase());
        assertFalse(GoatjoShinyDexOwnershipLock.shouldSkipUnlock(player, owned));
        assertTrue(GoatjoShinyDexOwnershipLock.shouldSkipUnlock(other, owned));
        assertFalse(GoatjoShinyDexOwnershipLock.shouldSkipUnlock(other, new ItemStack(new Item("jujutsucraft:prison_realm"))));
    }

    @Test
    void theArmourHookKeepsTheChosenPath() throws Exception {
        String chosen = "jujutsucraft:textures/models/armor/sukuna_layer_1.png";
        // With an empty stack and a null type, the armour hook must return the chosen path
        // unchanged and must not cancel.
        CallbackInfoReturnable<String> info = new CallbackInfoReturnable<>("getArmorTexture", true, chosen);
        TestHost.callStatic(JujutsuArmorTextureMixin.class, "goatjo$overrideForgeArmorTexture",
                new Class<?>[]{Entity.class, ItemStack.class, String.class, EquipmentSlot.class, String.class, CallbackInfoReturnable.class},
                player, ItemStack.EMPTY, chosen, EquipmentSlot.HEAD, null, info);
        assertEquals(chosen, info.getReturnValue());
        assertFalse(info.isCancelled());
    }

    @Test
    void theMixinConfigNamesLoadableClassesWhoseHandlersAllInject() throws Exception {
        // Loads the config from the classpath, then requires its package and Java 17 compatibility
        // level.
        String json = new String(getClass().getResourceAsStream("/goatjo_shiny_mobs.mixins.json").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"package\": \"com.fenralio.shinymobs.mixin\""));
        assertTrue(json.contains("\"compatibilityLevel\": \"JAVA_17\""));
        // Every quoted name ending in "Mixin" is loaded from the mixin package; Class.forName
        // throws if a listed class is absent, which fails the test. Each "goatjo$" method must
        // carry @Inject, and there are 19 across all listed classes.
        Matcher names = Pattern.compile("\"(\\w+Mixin)\"").matcher(json);
        int handlers = 0;
        while (names.find()) {
            for (Method method : Class.forName("com.fenralio.shinymobs.mixin." + names.group(1)).getDeclaredMethods()) {
                if (!method.getName().startsWith("goatjo$")) continue;
                assertNotNull(method.getAnnotation(Inject.class), method.toString());
                handlers++;
            }
        }
        assertEquals(19, handlers);
    }
}
