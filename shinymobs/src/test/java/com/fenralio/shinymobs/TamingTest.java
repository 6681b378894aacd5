/*
 * These tests check the prison-realm release and ownership rules. A right-click with a
 * prison_realm item arms a release, and the next summon that joins near that player is tagged with
 * release flags and the player's UUID as owner. On later ticks the owner is kept only while the
 * player's PlayerCurseTechnique, or a CursedTechniqueName, still fits the summon. With the numbers
 * these tests use, a nue stays owned at 6.0 and is dropped at 2.0, rika needs 5.0, and protection
 * from hits ends at 1.0. Each test makes fresh players on the shared host's server, so entities
 * pile up in one level across tests.
 */
package com.fenralio.shinymobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.entity.JujutsuMobEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

class TamingTest {
    private static ServerPlayer host;

    @BeforeAll
    static void boot() throws Exception {
        host = Game.boot();
    }

    /**
     * Each call adds a new player to the host's level and stores the technique value as a double.
     */
    private static ServerPlayer player(String name, double technique) {
        ServerPlayer player = TestHost.newPlayer(host, name);
        player.getPersistentData().putDouble("PlayerCurseTechnique", technique);
        return player;
    }

    /** Right-clicks a prison-realm item, then lets a summon join at distance blocks from the player. */
    private static JujutsuMobEntity release(ServerPlayer player, String id, double distance) {
        // The click is posted before the summon exists, so the armed release must wait until the
        // join below picks it up.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, new ItemStack(new Item("jujutsucraft:prison_realm"))));
        JujutsuMobEntity summon = TestHost.mob(player.level(), id);
        summon.setPos(player.getX() + distance, player.getY(), player.getZ());
        player.level().addFreshEntity(summon);
        return summon;
    }

    /**
     * post returns true when a listener cancelled the event. The damage source carries the
     * attacker, which the owner checks compare against.
     */
    private static boolean attackCancelled(LivingEntity victim, LivingEntity attacker) {
        return MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(victim, new DamageSource(attacker)));
    }

    @Test
    void aReleasedSummonIsAdoptedAndStaysFriendlyWhileTheOwnerHasTheTechnique() throws Exception {
        ServerPlayer owner = player("Megumi", 6.0);
        JujutsuMobEntity nue = release(owner, "jujutsucraft:nue", 3.0);
        // The nue is aimed at its own owner, and one tick is expected to clear that target.
        nue.setTarget(owner);
        CompoundTag data = nue.getPersistentData();
        // Both the item-release flag and the strict flag are set, and the release records the
        // owner twice, as original owner and as OWNER_UUID.
        assertTrue(data.getBoolean("GoatjoPrisonItemRelease"));
        assertTrue(data.getBoolean("GoatjoPrisonStrictRelease"));
        assertEquals(owner.getStringUUID(), data.getString("GoatjoPrisonOriginalOwner"));
        assertEquals(owner.getStringUUID(), data.getString("OWNER_UUID"));
        assertTrue(data.getBoolean("Ambush"));

        Game.tick(owner, 1);
        assertNull(nue.getTarget());
        assertEquals(owner.getStringUUID(), data.getString("OWNER_UUID"));

        // Dropping the technique to 2.0 removes OWNER_UUID and Ambush on the next tick. The
        // release flag stays.
        owner.getPersistentData().putDouble("PlayerCurseTechnique", 2.0);
        Game.tick(owner, 1);
        assertEquals("", data.getString("OWNER_UUID"));
        assertFalse(data.getBoolean("Ambush"));
        assertTrue(data.getBoolean("GoatjoPrisonItemRelease"));
    }

    @Test
    void oneClickAdoptsOneNearbySummonAndRikaNeedsTheCopyTechnique() throws Exception {
        ServerPlayer owner = player("Yuta", 6.0);
        // A nue 20 blocks away is too far to be adopted.
        assertFalse(release(owner, "jujutsucraft:nue", 20.0).getPersistentData().getBoolean("GoatjoPrisonItemRelease"));

        JujutsuMobEntity first = release(owner, "jujutsucraft:nue", 2.0);
        // This second nue joins without a click of its own. One click adopts only one summon.
        JujutsuMobEntity second = TestHost.mob(owner.level(), "jujutsucraft:nue");
        owner.level().addFreshEntity(second);
        assertTrue(first.getPersistentData().getBoolean("GoatjoPrisonItemRelease"));
        assertFalse(second.getPersistentData().getBoolean("GoatjoPrisonItemRelease"));

        // Rika is not adopted while the technique is 6.0. Switching to 5.0 and ticking makes the
        // player its owner and stores its UUID on the player as RIKA_UUID.
        JujutsuMobEntity rika = release(owner, "jujutsucraft:rika", 2.0);
        assertEquals("", rika.getPersistentData().getString("OWNER_UUID"));
        owner.getPersistentData().putDouble("PlayerCurseTechnique", 5.0);
        Game.tick(owner, 1);
        assertEquals(owner.getStringUUID(), rika.getPersistentData().getString("OWNER_UUID"));
        assertEquals(rika.getStringUUID(), owner.getPersistentData().getString("RIKA_UUID"));

        // A technique of -999 matches nothing, so the name "Ten Shadows" alone has to be enough to
        // adopt a nue.
        ServerPlayer named = player("Named", -999.0);
        named.getPersistentData().putString("CursedTechniqueName", "Ten Shadows");
        assertEquals(named.getStringUUID(), release(named, "jujutsucraft:nue", 1.0).getPersistentData().getString("OWNER_UUID"));
    }

    @Test
    void releaseTagsWithoutTheStrictFlagOrReleaseAreStripped() throws Exception {
        ServerPlayer owner = player("Toji", 6.0);
        // The loose nue has a release flag and owner but no strict flag. The broad nue has
        // GoatjoPrisonBase and an owner but no release flag. Neither is ever added to the level,
        // and ticks are posted for them directly.
        JujutsuMobEntity loose = TestHost.mob(owner.level(), "jujutsucraft:nue");
        loose.getPersistentData().putBoolean("GoatjoPrisonItemRelease", true);
        loose.getPersistentData().putString("GoatjoPrisonOriginalOwner", owner.getStringUUID());
        loose.getPersistentData().putString("OWNER_UUID", owner.getStringUUID());
        JujutsuMobEntity broad = TestHost.mob(owner.level(), "jujutsucraft:nue");
        broad.getPersistentData().putString("GoatjoPrisonBase", "nue");
        broad.getPersistentData().putString("OWNER_UUID", owner.getStringUUID());
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(loose));
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(broad));

        assertFalse(loose.getPersistentData().getBoolean("GoatjoPrisonItemRelease"));
        assertEquals("", loose.getPersistentData().getString("GoatjoPrisonOriginalOwner"));
        assertEquals("", loose.getPersistentData().getString("OWNER_UUID"));
        // Tags without the strict flag or a release lose their owner on a tick.
        assertEquals("", broad.getPersistentData().getString("OWNER_UUID"));
    }

    @Test
    void hitsBetweenAnOwnerAndItsSummonsAreCancelledOthersAreNot() {
        ServerPlayer owner = player("Owner", 6.0);
        JujutsuMobEntity nue = release(owner, "jujutsucraft:nue", 2.0);
        JujutsuMobEntity dog = release(owner, "jujutsucraft:divine_dog_white", 2.0);
        // The stranger has technique 0.0 and owns nothing.
        ServerPlayer stranger = player("Stranger", 0.0);

        assertTrue(attackCancelled(nue, owner));
        assertTrue(attackCancelled(owner, nue));
        // Two summons of the same owner cannot hit each other either.
        assertTrue(attackCancelled(dog, nue));
        assertFalse(attackCancelled(nue, stranger));
        assertFalse(attackCancelled(stranger, owner));
        LivingHurtEvent hurt = new LivingHurtEvent(nue, new DamageSource(owner), 6.0F);
        assertTrue(MinecraftForge.EVENT_BUS.post(hurt));
        // The hurt event is cancelled as well, with its damage set to 0.
        assertEquals(0.0F, hurt.getAmount());

        // No tick runs before this check, so the technique is read at attack time and 1.0 ends the
        // protection at once.
        owner.getPersistentData().putDouble("PlayerCurseTechnique", 1.0);
        assertFalse(attackCancelled(nue, owner));
    }
}
