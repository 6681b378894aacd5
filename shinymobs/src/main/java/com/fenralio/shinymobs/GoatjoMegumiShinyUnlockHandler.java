/*
 * Lets a player adopt certain summon entities by right-clicking with a prison-like item just
 * before the summon appears, then keeps each adopted summon following its owner and away from
 * fights with that owner. A right-click stores a PendingRelease under the player's UUID for 4.5
 * seconds. When a recognised summon joins the level within 12 blocks of such a player, its
 * persistent data is tagged with release flags and owner UUIDs. The join, living-tick and
 * player-tick handlers then re-check tagged summons: a summon is marked friendly while its owner's
 * current technique fits the summon's base, and is deactivated otherwise. Attack and hurt events
 * are cancelled between summons and their owners, all game access goes through reflection helpers
 * that fall back to null or defaults, and handler exceptions go to a rate-limited log.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class GoatjoMegumiShinyUnlockHandler {

    /**
     * Maps "uuid:message" to the earliest time in milliseconds when rateMessage may send that same
     * message to that player again.
     */
    private static final Map<String, Long> NEXT_MSG = new ConcurrentHashMap<>();
    /**
     * One entry per player UUID string, so a second right-click replaces the earlier entry and
     * restarts its window. Entries leave the map when a join adopts them or when
     * pendingReleaseForJoin finds them stale. A concurrent map is used because handlers add
     * entries while pendingReleaseForJoin iterates and removes.
     */
    private static final Map<String, PendingRelease> PENDING_RELEASES = new ConcurrentHashMap<>();

    /**
     * Timestamp before which fail prints nothing. It is volatile so every handler thread sees the
     * latest value.
     */
    private static volatile long NEXT_FAIL_LOG = 0L;

    /**
     * Adoption window after a right-click. A click at time 1000 ms gives until = 5500 ms, and a
     * summon joining at 5600 ms no longer matches.
     */
    private static final long PENDING_MS = 4500L;

    /**
     * Base ids that isRikaOrTenShadowsBase accepts. They are the same strings summonBaseOf
     * returns, so both must change together.
     */
    private static final String[] SUMMON_BASES = new String[] {
            "rika",
            "mahoraga",
            "nue",
            "divine_dog",
            "divine_dog_totality",
            "great_serpent",
            "max_elephant",
            "round_deer",
            "piercing_ox",
            "toad",
            "rabbit_escape",
            "mahoraga_dog",
            "mahoraga_frog"
    };

    /**
     * Records one right-click waiting for a summon to join. consumed is volatile so that once a
     * join adopts the entry, a concurrent scan in pendingReleaseForJoin sees the flag and drops
     * it.
     */
    private static final class PendingRelease {
        final Object player;
        final String owner;
        final long until;
        volatile boolean consumed;

        PendingRelease(Object player, String owner, long until) {
            this.player = player;
            this.owner = owner;
            this.until = until;
            this.consumed = false;
        }
    }

    /**
     * Runs only on the server. The held stack must pass the text test in
     * looksLikePrisonRealmStack, and the player's UUID string becomes the map key.
     */
    @SubscribeEvent
    public void onRightClickPrisonRealm(PlayerInteractEvent.RightClickItem event) {
        try {
            // fieldOrCall tries each name first as a field and then as a no-arg method, so event
            // classes that expose the player differently still resolve.
            Object player = fieldOrCall(event, new String[] {"entity", "getEntity", "getPlayer"});
            if (player == null || isClientSide(player)) return;

            Object stack = fieldOrCall(event, new String[] {"itemStack", "getItemStack"});
            if (!looksLikePrisonRealmStack(stack)) return;

            String owner = uuidString(player);
            // An empty string means the UUID lookup failed, which leaves no key to store the entry
            // under.
            if (owner.isEmpty()) return;

            // put overwrites any earlier entry for this player, so only the latest click's
            // deadline counts.
            PENDING_RELEASES.put(owner, new PendingRelease(player, owner, System.currentTimeMillis() + PENDING_MS));

        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Same recording as onRightClickPrisonRealm, but for clicks on a block, so both kinds of click
     * start the adoption window.
     */
    @SubscribeEvent
    public void onRightClickPrisonRealmBlock(PlayerInteractEvent.RightClickBlock event) {
        try {
            Object player = fieldOrCall(event, new String[] {"entity", "getEntity", "getPlayer"});
            if (player == null || isClientSide(player)) return;

            Object stack = fieldOrCall(event, new String[] {"itemStack", "getItemStack"});
            if (!looksLikePrisonRealmStack(stack)) return;

            String owner = uuidString(player);
            if (owner.isEmpty()) return;

            PENDING_RELEASES.put(owner, new PendingRelease(player, owner, System.currentTimeMillis() + PENDING_MS));

        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Server-side, once per player tick. It sweeps summons near the player and re-applies or
     * removes friendliness.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            Object player = fieldOrCall(event, new String[] {"player", "getPlayer"});
            if (player == null || isClientSide(player)) return;

            Object phase = getField(event, "phase");
            // The phase is compared by its string form against "END", so only the end phase runs.
            // If the field cannot be read (null), the check is skipped and every event for this
            // player runs the sweep.
            if (phase != null && !"END".equalsIgnoreCase(String.valueOf(phase))) return;

            maintainPlayerOwnedSummons(player);

        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Per-summon version of the sweep. The owner is resolved from the UUIDs stored on the summon,
     * not from a nearby player, so summons far from their owner are still handled.
     */
    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        try {
            Object entity = eventEntity(event);
            if (entity == null || isClientSide(entity)) return;

            String base = summonBaseOf(entity);
            if (base == null) return;

            Object data = persistentData(entity);
            if (data == null) return;

            // Owner tags without the item-release flag come from an older adoption. They are
            // stripped every tick so the summon stops acting friendly.
            if (!getBool(data, "GoatjoPrisonItemRelease") && wasOldBroadAdoption(data)) {
                deactivateFriendlySummon(entity);
                return;
            }

            // Released but without the strict flag: ownership, the release flags and the original
            // owner are cleared. GoatjoPrisonBase stays set, so wasOldBroadAdoption matches on
            // later ticks and deactivateFriendlySummon runs again.
            if (getBool(data, "GoatjoPrisonItemRelease") && !getBool(data, "GoatjoPrisonStrictRelease")) {
                deactivateFriendlySummon(entity);
                putBool(data, "GoatjoPrisonItemRelease", false);
                putBool(data, "GoatjoPrisonReleasedTame", false);
                putString(data, "GoatjoPrisonOriginalOwner", "");
                return;
            }

            // ownerEntity returns null unless the summon is released and one of its stored owner
            // UUIDs resolves to a loaded entity.
            Object owner = ownerEntity(entity);
            if (owner == null) return;

            if (!getBool(data, "GoatjoPrisonItemRelease")) return;

            // rika needs the copy technique and every other base needs the Megumi technique. A
            // summon whose owner switches technique is deactivated, but it keeps its release data
            // and is re-marked once the owner switches back.
            if (eligibleForBase(owner, base)) {
                markAsFriendlySummon(owner, entity, base);
                maintainFriendlySummon(owner, entity, base);
            } else {
                deactivateFriendlySummon(entity);
            }

        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Adoption point: a summon entering the level near a player with a live pending release is
     * tagged as released to that player. It then goes through the same eligibility steps as the
     * tick handlers.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        try {
            Object entity = eventEntity(event);
            if (entity == null || isClientSide(entity)) return;

            String base = summonBaseOf(entity);
            if (base == null) return;

            Object data = persistentData(entity);
            if (data == null) return;

            // Besides choosing the nearest player within 12 blocks, this call removes expired or
            // consumed entries from the map.
            PendingRelease pending = pendingReleaseForJoin(entity, base);

            // Summons that already carry the release flag are not reassigned, so a released summon
            // that joins again near another clicker keeps its owner.
            if (pending != null && !getBool(data, "GoatjoPrisonItemRelease")) {
                markPrisonReleased(pending.player, entity, base);
                // consumed is set before removal so that any scan still holding this object
                // discards it. Removal by the owner key frees the player's slot.
                pending.consumed = true;
                PENDING_RELEASES.remove(pending.owner);
                log("[GoatjoPrisonTame] join-only prison-release adopted " + base + " for " + name(pending.player));
            }

            if (!getBool(data, "GoatjoPrisonItemRelease") && wasOldBroadAdoption(data)) {
                deactivateFriendlySummon(entity);
                return;
            }

            Object owner = ownerEntity(entity);
            if (owner == null) return;

            if (!getBool(data, "GoatjoPrisonItemRelease")) return;

            if (eligibleForBase(owner, base)) {
                markAsFriendlySummon(owner, entity, base);
                maintainFriendlySummon(owner, entity, base);
            } else {
                deactivateFriendlySummon(entity);
            }

        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Cancelling the attack event stops the hit before damage is computed when owner and summon
     * would hit each other.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        try {
            if (protectFriendlyFire(event)) {
                setCanceled(event);
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * Zeroes the damage and also cancels the event, so the hit deals nothing even if only one of
     * the two reflective calls finds a matching method.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            if (protectFriendlyFire(event)) {
                callAny(event, new String[] {"setAmount"}, new Object[] { 0.0f });
                setCanceled(event);
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
    }

    /**
     * Scans loaded entities near this player. A summon counts as the player's own when any of its
     * three stored owner UUIDs equals the player's UUID, with no entity lookup by UUID.
     */
    private static void maintainPlayerOwnedSummons(Object player) {
        if (level(player) == null) return;

        String selfId = uuidString(player);

        // The search area is the player's bounding box grown by 96 blocks on every axis, so it is
        // a cube rather than a sphere.
        for (Object entity : nearbyEntities(player, 96.0)) {
            String base = summonBaseOf(entity);
            if (base == null) continue;

            Object data = persistentData(entity);
            if (data == null) continue;

            if (!getBool(data, "GoatjoPrisonItemRelease") && wasOldBroadAdoption(data)) {
                deactivateFriendlySummon(entity);
                continue;
            }

            if (getBool(data, "GoatjoPrisonItemRelease") && !getBool(data, "GoatjoPrisonStrictRelease")) {
                deactivateFriendlySummon(entity);
                putBool(data, "GoatjoPrisonItemRelease", false);
                putBool(data, "GoatjoPrisonReleasedTame", false);
                putString(data, "GoatjoPrisonOriginalOwner", "");
                continue;
            }

            Object owner = null;

            if (getBool(data, "GoatjoPrisonItemRelease")) {
                // GoatjoPrisonOriginalOwner, GoatjoPrisonOwner and OWNER_UUID are all compared
                // with the same id. Any one matching is enough, so their order does not affect the
                // result.
                if (selfId.equals(getString(data, "GoatjoPrisonOriginalOwner"))
                        || selfId.equals(getString(data, "GoatjoPrisonOwner"))
                        || selfId.equals(getString(data, "OWNER_UUID"))) {
                    owner = player;
                }
            }

            if (owner == null) continue;

            if (eligibleForBase(owner, base)) {
                markAsFriendlySummon(owner, entity, base);
                maintainFriendlySummon(owner, entity, base);
            } else {
                deactivateFriendlySummon(entity);
            }
        }
    }

    /**
     * Returns true only when persistent data exists, the summon carries the item-release flag, and
     * base appears in SUMMON_BASES. The player argument does not affect the result.
     */
    private static boolean shouldAdoptAsFriendlySummon(Object player, Object data, String base) {
        if (data == null) return false;

        if (!getBool(data, "GoatjoPrisonItemRelease")) return false;

        return isRikaOrTenShadowsBase(base);
    }

    /**
     * Writes the full release tag set. Among the shown methods, only this one sets
     * GoatjoPrisonStrictRelease to true, so releases tagged any other way are cleared by the tick
     * handlers.
     */
    private static void markPrisonReleased(Object player, Object summon, String base) {
        Object data = persistentData(summon);
        if (data == null || player == null) return;

        String owner = uuidString(player);
        if (owner.isEmpty()) return;

        putBool(data, "GoatjoPrisonItemRelease", true);
        putBool(data, "GoatjoPrisonStrictRelease", true);
        putBool(data, "GoatjoPrisonReleasedTame", true);
        putString(data, "GoatjoPrisonOriginalOwner", owner);
        putString(data, "GoatjoPrisonOwner", owner);
        putString(data, "GoatjoPrisonBase", base);
    }

    /**
     * Shares one friend_num value between the owner and the summon, and sets OWNER_UUID and Ambush
     * on the summon. Counters that keep the summon from despawning are initialised once per claim.
     */
    private static void markAsFriendlySummon(Object player, Object summon, String base) {
        Object data = persistentData(summon);
        Object playerData = persistentData(player);

        if (data == null || playerData == null) return;

        String owner = uuidString(player);
        if (owner.isEmpty()) return;

        // A missing friend_num reads as 0 from the tag, and 0.0 is also the fallback when the read
        // fails. Either case generates a number.
        double friendNum = getDouble(playerData, "friend_num", 0.0);
        if (friendNum <= 0.0) {
            // The number comes from the UUID string's hash. For a hash of -1234567 it is 1234567 %
            // 900000 + 1000 = 335567. It is stored on the player, so later summons reuse it
            // instead of recomputing.
            friendNum = Math.abs(owner.hashCode()) % 900000 + 1000;
            putDouble(playerData, "friend_num", friendNum);
        }

        putString(data, "OWNER_UUID", owner);
        putString(data, "GoatjoPrisonOwner", owner);
        putString(data, "GoatjoPrisonBase", base);
        putBool(data, "GoatjoPrisonReleasedTame", true);

        putBool(data, "Ambush", true);

        putDouble(data, "friend_num", friendNum);
        putDouble(data, "friend_num2", friendNum);
        putDouble(data, "friend_num_worker", friendNum);

        // GoatjoNativeClaimInit guards the one-time setup of despawn and follow counters.
        // deactivateFriendlySummon clears it, so a summon that is claimed again goes through setup
        // again.
        if (!getBool(data, "GoatjoNativeClaimInit")) {
            putBool(data, "GoatjoNativeClaimInit", true);
            putBool(data, "flag_despawn", false);
            putBool(data, "Despawn", false);
            putDouble(data, "cnt_follow", 10.0);
            putDouble(data, "despawn_flag", 0.0);
            putDouble(data, "cnt_die", 0.0);
        }

        // For rika, the player's RIKA_UUID is pointed at this summon. Later rika adoptions
        // overwrite it.
        if ("rika".equals(base)) {
            putString(playerData, "RIKA_UUID", uuidString(summon));
        }

        clearBadTarget(player, summon);
    }

    private static void maintainFriendlySummon(Object player, Object summon, String base) {
        // Runs every time the summon is maintained. Any target that is the owner or owned by the
        // owner is dropped before the follow procedure runs.
        clearBadTarget(player, summon);
        callJjkFollowProcedure(summon);
    }

    /**
     * Resets the summon's target, aggression, cnt_target and cnt_noTarget when its current target
     * is the player or something the player owns. Other targets are left alone.
     */
    private static void clearBadTarget(Object player, Object summon) {
        Object target = getTarget(summon);
        if (target == null) return;

        if (sameEntity(player, target) || sameOwner(player, target)) {
            setTargetNull(summon);

            Object data = persistentData(summon);
            if (data != null) {
                putDouble(data, "cnt_target", 0.0);
                putDouble(data, "cnt_noTarget", 0.0);
            }
        }
    }

    /**
     * Detects leftover tags (ReleasedTame, Base or Owner) on a summon that no longer has the
     * item-release flag. It returns false whenever that flag is set.
     */
    private static boolean wasOldBroadAdoption(Object data) {
        if (data == null) return false;

        if (getBool(data, "GoatjoPrisonItemRelease")) return false;

        return getBool(data, "GoatjoPrisonReleasedTame")
                || !getString(data, "GoatjoPrisonBase").isEmpty()
                || !getString(data, "GoatjoPrisonOwner").isEmpty();
    }

    /**
     * Clears ownership, the friend ids, Ambush and the follow counter. GoatjoPrisonItemRelease,
     * GoatjoPrisonOriginalOwner and GoatjoPrisonBase stay, so ownerEntity can still find the
     * original owner and re-mark the summon once that owner is eligible again.
     */
    private static void deactivateFriendlySummon(Object entity) {
        Object data = persistentData(entity);
        if (data == null) return;

        putBool(data, "Ambush", false);
        putBool(data, "GoatjoNativeClaimInit", false);

        putString(data, "OWNER_UUID", "");
        putString(data, "GoatjoPrisonOwner", "");

        putDouble(data, "friend_num", 0.0);
        putDouble(data, "friend_num2", 0.0);
        putDouble(data, "friend_num_worker", 0.0);
        putDouble(data, "cnt_follow", 0.0);
    }

    /**
     * Null player or null base gives false. Otherwise rika is tested against the copy technique
     * and every other base against the Megumi technique.
     */
    private static boolean eligibleForBase(Object player, String base) {
        if (player == null || base == null) return false;

        if ("rika".equals(base)) {
            return isCopyCt(player);
        }

        return isMegumiCt(player);
    }

    /**
     * True when the technique id rounds to 5 (4.6 does, 4.4 does not), when the technique name
     * contains "copy" or "yuta", or when either boolean flag is set in the player's data.
     */
    private static boolean isCopyCt(Object player) {
        double number = currentCtId(player);
        String name = currentCtName(player).toLowerCase(Locale.ROOT);
        Object data = persistentData(player);

        return Math.round(number) == 5L
                || name.contains("copy")
                || name.contains("yuta")
                || (data != null && (
                        getBool(data, "goatjoBaseYuta")
                                || getBool(data, "riley_gt_yuta_base")
                ));
    }

    /**
     * True when the technique id rounds to 6 or the lowercased name contains "ten shadow",
     * "tenshadow" or "megumi".
     */
    private static boolean isMegumiCt(Object player) {
        double number = currentCtId(player);
        String name = currentCtName(player).toLowerCase(Locale.ROOT);

        return Math.round(number) == 6L
                || name.contains("ten shadow")
                || name.contains("tenshadow")
                || name.contains("megumi");
    }

    /**
     * Reads PlayerCurseTechnique from the capability variables first, then from persistent data.
     * It returns -999 when neither gives a value, and -999 never rounds to 5 or 6, so the
     * technique test then depends on the name.
     */
    private static double currentCtId(Object player) {
        Object vars = capabilityVars(
                player,
                "net.mcreator.jujutsucraft.network.JujutsucraftModVariables",
                "net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables"
        );

        // getField returns null when vars is null, which moves the lookup on to the
        // persistent-data fallback.
        Object value = getField(vars, "PlayerCurseTechnique");
        if (value instanceof Number) return ((Number) value).doubleValue();

        Object data = persistentData(player);
        if (data != null) {
            double saved = getDouble(data, "PlayerCurseTechnique", -999.0);
            if (saved != -999.0) return saved;
        }

        return -999.0;
    }

    /**
     * Tries three sources in order and returns the first non-null value, even an empty one: the
     * GT2 variables, the jujutsucraft variables, then the player's CursedTechniqueName tag. It
     * returns an empty string when none exists.
     */
    private static String currentCtName(Object player) {
        Object gt2 = capabilityVars(
                player,
                "net.mcreator.jujutsukaisengt.network.JujutsuKaisenGt2ModVariables",
                "net.mcreator.jujutsukaisengt.network.JujutsuKaisenGt2ModVariables$PlayerVariables"
        );

        Object value = getField(gt2, "CursedTechniqueName");
        if (value != null) return String.valueOf(value);

        Object jjk = capabilityVars(
                player,
                "net.mcreator.jujutsucraft.network.JujutsucraftModVariables",
                "net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables"
        );

        value = getField(jjk, "PlayerSelectCurseTechniqueName");
        if (value != null) return String.valueOf(value);

        Object data = persistentData(player);
        if (data != null) return getString(data, "CursedTechniqueName");

        return "";
    }

    /**
     * Loads the static capability field, calls getCapability first with a null side and then
     * without one, and unwraps the result with orElse and a freshly built default instance. When
     * the classes load, a default instance is returned even if the player lacks the capability.
     * The method returns null only when loading or building fails.
     */
    private static Object capabilityVars(Object player, String modVariablesClassName, String varsClassName) {
        try {
            Class<?> modClass = Class.forName(modVariablesClassName);
            Field field = modClass.getField("PLAYER_VARIABLES_CAPABILITY");
            Object capability = field.get(null);
            Object optional = null;

            try {
                optional = call(player, new String[] {"getCapability"},
                        new Class<?>[] {Class.forName("net.minecraftforge.common.capabilities.Capability"), Class.forName("net.minecraft.core.Direction")},
                        new Object[] {capability, null});
            } catch (Throwable ignored) {
            }

            // A null result means the first getCapability signature was not found, so the
            // single-argument form is tried.
            if (optional == null) {
                try {
                    optional = call(player, new String[] {"getCapability"},
                            new Class<?>[] {Class.forName("net.minecraftforge.common.capabilities.Capability")},
                            new Object[] {capability});
                } catch (Throwable ignored) {
                }
            }

            Class<?> varsClass = Class.forName(varsClassName);
            Object fallback = varsClass.getDeclaredConstructor().newInstance();
            // If optional is still null, call returns null and the default instance is returned
            // below.
            Object value = call(optional, new String[] {"orElse"}, new Class<?>[] { Object.class }, new Object[] { fallback });
            return value == null ? fallback : value;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true when the attacker's owner is the victim, the victim's owner is the attacker, or
     * both share one owner. Example: summon S owned by player P hits P, so attackerOwner is P,
     * which is the victim, and the hit is blocked.
     */
    private static boolean protectFriendlyFire(Object event) {
        Object victim = eventEntity(event);
        Object source = fieldOrCall(event, new String[] {"source", "getSource"});
        Object attacker = damageSourceEntity(source);

        if (victim == null || attacker == null) return false;

        Object attackerOwner = friendlyOwner(attacker);
        Object victimFriendlyOwner = friendlyOwner(victim);

        // When neither side resolves to an owner, neither of them is a summon with a resolvable
        // owner, so the hit proceeds.
        if (attackerOwner == null && victimFriendlyOwner == null) return false;

        if (attackerOwner != null && sameEntity(attackerOwner, victim)) {
            return true;
        }

        if (victimFriendlyOwner != null && sameEntity(victimFriendlyOwner, attacker)) {
            return true;
        }

        if (attackerOwner != null && victimFriendlyOwner != null && sameEntity(attackerOwner, victimFriendlyOwner)) {
            return true;
        }

        return false;
    }

    /**
     * When a player hits or is hit, that player's eligible released summons nearby attack the
     * other party. A summon victim retaliates unless the attacker is its eligible original owner,
     * and an unreleased summon always retaliates.
     */
    private static void handleCombatTargeting(Object event) {
        Object victim = eventEntity(event);
        Object source = fieldOrCall(event, new String[] {"source", "getSource"});
        Object attacker = damageSourceEntity(source);

        if (victim == null || attacker == null) return;
        // Self-damage, such as a fall or the entity's own effects, triggers no retaliation.
        if (sameEntity(victim, attacker)) return;

        if (isPlayerLike(attacker)) {
            makeFriendlySummonsAttack(attacker, victim);
        }

        if (isPlayerLike(victim)) {
            makeFriendlySummonsAttack(victim, attacker);
        }

        String victimBase = summonBaseOf(victim);
        if (victimBase != null) {
            Object victimData = persistentData(victim);

            if (victimData != null && getBool(victimData, "GoatjoPrisonItemRelease")) {
                Object originalOwner = originalOwnerEntity(victim);
                boolean attackerIsOriginalOwner = originalOwner != null
                        && eligibleForBase(originalOwner, victimBase)
                        && sameEntity(originalOwner, attacker);

                if (!attackerIsOriginalOwner) {
                    forceAttack(victim, attacker);
                }
            } else {
                forceAttack(victim, attacker);
            }
        }
    }

    /**
     * Sends every nearby released summon whose original owner is this player, and whose base the
     * player is eligible for, after the target. Targets owned by the same player are skipped.
     */
    private static void makeFriendlySummonsAttack(Object player, Object target) {
        if (player == null || target == null) return;
        if (sameEntity(player, target)) return;

        for (Object entity : nearbyEntities(player, 96.0)) {
            String base = summonBaseOf(entity);
            if (base == null) continue;

            Object data = persistentData(entity);
            if (data == null || !getBool(data, "GoatjoPrisonItemRelease")) continue;

            Object original = originalOwnerEntity(entity);
            if (original == null || !sameEntity(player, original)) continue;
            if (!eligibleForBase(player, base)) continue;
            if (sameOwner(player, target)) continue;
            if (sameEntity(player, target)) continue;

            forceAttack(entity, target);
        }
    }

    /**
     * Records the target in the summon's persistent data and sets cnt_target to 20 and
     * cnt_noTarget to 0. It then sets the live target, aggression and last attacker, and starts
     * pathing toward the target.
     */
    private static void forceAttack(Object summon, Object target) {
        if (summon == null || target == null) return;
        if (sameEntity(summon, target)) return;

        Object data = persistentData(summon);
        if (data != null) {
            putString(data, "TARGET_UUID", uuidString(target));
            putDouble(data, "cnt_target", 20.0);
            putDouble(data, "cnt_noTarget", 0.0);

            // skill is set to 0 only when the read gives -999 or less, which is the fallback
            // returned when the read fails.
            if (getDouble(data, "skill", -999.0) <= -999.0) {
                putDouble(data, "skill", 0.0);
            }
        }

        callAny(summon, new String[] {"setTarget", "m_6710_"}, new Object[] {target});
        callAny(summon, new String[] {"setAggressive", "m_6858_"}, new Object[] {true});
        callAny(summon, new String[] {"setLastHurtByMob", "m_6724_"}, new Object[] {target});

        navigateTo(summon, target);
    }

    /**
     * Rejects null arguments, targets that are the player or the victim, targets owned by the
     * player, and removed entities.
     */
    private static boolean isValidCombatTarget(Object player, Object victim, Object target) {
        if (player == null || victim == null || target == null) return false;
        if (sameEntity(player, target) || sameEntity(victim, target)) return false;
        if (sameOwner(player, target)) return false;
        if (isDeadOrRemoved(target)) return false;

        return true;
    }

    /**
     * For released summons, only the original owner counts, and only while that owner is eligible
     * for the base. Released summons whose owner is ineligible get null. Every other entity goes
     * through effectiveOwner.
     */
    private static Object friendlyOwner(Object entity) {
        if (entity == null) return null;

        Object data = persistentData(entity);
        if (data != null && getBool(data, "GoatjoPrisonItemRelease")) {
            String base = summonBaseOf(entity);
            Object original = originalOwnerEntity(entity);

            if (original != null && eligibleForBase(original, base)) {
                return original;
            }

            return null;
        }

        return effectiveOwner(entity);
    }

    /**
     * Fallback order is GoatjoPrisonOriginalOwner, then GoatjoPrisonOwner, then OWNER_UUID. The
     * first non-empty value is resolved in the summon's own level.
     */
    private static Object originalOwnerEntity(Object summon) {
        Object data = persistentData(summon);
        if (data == null) return null;

        String uuid = getString(data, "GoatjoPrisonOriginalOwner");
        if (uuid.isEmpty()) {
            uuid = getString(data, "GoatjoPrisonOwner");
        }
        if (uuid.isEmpty()) {
            uuid = getString(data, "OWNER_UUID");
        }

        if (uuid.isEmpty()) return null;

        return entityByUuid(level(summon), uuid);
    }

    /**
     * Any entity whose runtime class name contains "player" counts, which includes subclasses from
     * other mods.
     */
    private static boolean isPlayerLike(Object entity) {
        if (entity == null) return false;

        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains("player") || className.contains("serverplayer");
    }

    /**
     * Prefers the entity credited with the damage, then falls back to the direct entity. A
     * projectile's shooter is therefore chosen over the projectile.
     */
    private static Object damageSourceEntity(Object source) {
        if (source == null) return null;

        Object entity = callNoArg(source, "getEntity", "m_7639_");
        if (entity != null) return entity;

        return callNoArg(source, "getDirectEntity", "m_7640_");
    }

    /**
     * Released summons check GoatjoPrisonOwner, then OWNER_UUID, then GoatjoPrisonOriginalOwner.
     * This order differs from originalOwnerEntity. Unreleased entities that still carry
     * GoatjoPrisonBase count as ownerless, and other unreleased entities use OWNER_UUID.
     */
    private static Object effectiveOwner(Object entity) {
        if (entity == null) return null;

        Object data = persistentData(entity);
        if (data == null) return null;

        String uuid = "";

        if (getBool(data, "GoatjoPrisonItemRelease")) {
            uuid = getString(data, "GoatjoPrisonOwner");
            if (uuid.isEmpty()) {
                uuid = getString(data, "OWNER_UUID");
            }
            if (uuid.isEmpty()) {
                uuid = getString(data, "GoatjoPrisonOriginalOwner");
            }
        } else {
            if (!getString(data, "GoatjoPrisonBase").isEmpty()) {
                return null;
            }

            uuid = getString(data, "OWNER_UUID");
        }

        if (uuid.isEmpty()) return null;

        Object owner = entityByUuid(level(entity), uuid);
        if (owner != null) return owner;

        return null;
    }

    /**
     * True only when the target has a resolvable effective owner and that owner is the player.
     */
    private static boolean sameOwner(Object player, Object target) {
        Object targetOwner = effectiveOwner(target);
        return targetOwner != null && sameEntity(player, targetOwner);
    }

    /**
     * Equal UUID strings count as the same entity even for different objects. Two empty strings,
     * meaning two failed lookups, never match.
     */
    private static boolean sameEntity(Object a, Object b) {
        if (a == null || b == null) return false;
        if (a == b) return true;

        String au = uuidString(a);
        String bu = uuidString(b);

        return !au.isEmpty() && au.equals(bu);
    }

    /**
     * Only released summons have an owner here. The lookup order puts the current
     * GoatjoPrisonOwner ahead of the original owner.
     */
    private static Object ownerEntity(Object summon) {
        Object data = persistentData(summon);
        if (data == null) return null;

        if (!getBool(data, "GoatjoPrisonItemRelease")) return null;

        String uuid = getString(data, "GoatjoPrisonOwner");
        if (uuid.isEmpty()) uuid = getString(data, "OWNER_UUID");
        if (uuid.isEmpty()) uuid = getString(data, "GoatjoPrisonOriginalOwner");

        if (uuid.isEmpty()) return null;

        return entityByUuid(level(summon), uuid);
    }

    /**
     * Looks for a static two-argument execute on GetEntityFromUUIDProcedure and returns the first
     * non-null result. An invocation that throws ends the search and returns null.
     */
    private static Object entityByUuid(Object level, String uuid) {
        if (level == null || uuid == null || uuid.isEmpty()) return null;

        try {
            Class<?> cls = Class.forName("net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure");

            for (Method method : cls.getMethods()) {
                if (!method.getName().equals("execute")) continue;
                if (method.getParameterCount() != 2) continue;

                method.setAccessible(true);
                Object entity = method.invoke(null, level, uuid);
                if (entity != null) return entity;
            }

            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Invokes the first two-parameter execute found on FollowEntityProcedure with (level, summon).
     * Any failure is ignored, so a missing class or a changed signature only stops the following
     * behaviour.
     */
    private static void callJjkFollowProcedure(Object summon) {
        try {
            Object level = level(summon);
            if (level == null) return;

            Class<?> cls = Class.forName("net.mcreator.jujutsucraft.procedures.FollowEntityProcedure");
            Method target = null;

            for (Method method : cls.getMethods()) {
                if (!method.getName().equals("execute")) continue;
                if (method.getParameterCount() != 2) continue;
                target = method;
                break;
            }

            if (target == null) return;

            target.setAccessible(true);
            target.invoke(null, level, summon);
        } catch (Throwable ignored) {
        }
    }

    private static Object getTarget(Object entity) {
        return callNoArg(entity, "getTarget", "m_5448_");
    }

    private static void setTargetNull(Object summon) {
        // Clears the target, aggression and last attacker so the summon stops chasing the owner.
        // Each call tries the readable method name and then the alternate name.
        callAny(summon, new String[] {"setTarget", "m_6710_"}, new Object[] { null });
        callAny(summon, new String[] {"setAggressive", "m_6858_"}, new Object[] { false });
        callAny(summon, new String[] {"setLastHurtByMob", "m_6710_"}, new Object[] { null });
    }

    /**
     * Asks the summon's navigation to move toward the target entity at speed 1.25.
     */
    private static void navigateTo(Object summon, Object target) {
        try {
            Object nav = callNoArg(summon, "getNavigation", "m_21573_");
            if (nav == null) return;

            callAny(nav, new String[] {"moveTo", "m_5624_"}, new Object[] { target, 1.25 });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Places the summon on a 5 by 5 grid around the owner with 0.7 block spacing, chosen from its
     * UUID hash so each summon keeps a stable spot. For h = 13, 13 % 5 = 3 gives dx = 0.7, and (13
     * / 5) % 5 = 2 gives dz = 0.
     */
    private static void teleportNear(Object summon, Object owner) {
        double x = coord(owner, "getX", "m_20185_");
        double y = coord(owner, "getY", "m_20186_");
        double z = coord(owner, "getZ", "m_20189_");

        int h = Math.abs(uuidString(summon).hashCode());
        double dx = ((h % 5) - 2) * 0.70;
        double dz = (((h / 5) % 5) - 2) * 0.70;

        callAny(summon, new String[] {"teleportTo", "m_6021_"}, new Object[] { x + dx, y, z + dz });
    }

    private static final class Active {
        final Object owner;
        final String ownerKey;
        final Object stack;
        final String base;
        final String variant;

        Active(Object owner, String ownerKey, Object stack, String base, String variant) {
            this.owner = owner;
            this.ownerKey = ownerKey;
            this.stack = stack;
            this.base = base;
            this.variant = variant;
        }
    }

    static final class ActiveRika {
        final Object owner;
        final String ownerUuid;
        final Object stack;
        final String base;
        final String variant;

        ActiveRika(Object owner, String ownerUuid, Object stack, String base, String variant) {
            this.owner = owner;
            this.ownerUuid = ownerUuid;
            this.stack = stack;
            this.base = base;
            this.variant = variant;
        }
    }

    /**
     * Linear scan of SUMMON_BASES. A null base gives false.
     */
    private static boolean isRikaOrTenShadowsBase(String base) {
        if (base == null) return false;

        for (String candidate : SUMMON_BASES) {
            if (candidate.equals(base)) return true;
        }

        return false;
    }

    private static final class PrisonRika {
        final int slot;
        final String base;
        final String variant;
        final Object originalStack;

        PrisonRika(int slot, String base, String variant, Object originalStack) {
            this.slot = slot;
            this.base = base;
            this.variant = variant;
            this.originalStack = originalStack;
        }
    }

    /**
     * Maps a runtime class name to a base id by substring, so order matters. "divinedogtotality"
     * must be tested before "divinedog". Mahoraga excludes names with dog or frog, so a class such
     * as MahoragaDogEntity falls through to "mahoraga_dog" further down. The result is null for
     * anything unmatched.
     */
    private static String summonBaseOf(Object entity) {
        if (entity == null) return null;

        String lower = entity.getClass().getName().toLowerCase(Locale.ROOT);

        // Both rika entity class-name forms map to the same base.
        if (lower.contains("rika2entity") || lower.contains("rikaentity")) return "rika";
        if (lower.contains("eighthandled") || (lower.contains("mahoraga") && !lower.contains("dog") && !lower.contains("frog"))) return "mahoraga";

        if (lower.contains("nueentity")) return "nue";
        if (lower.contains("divinedogtotality") || lower.contains("divine_dog_totality")) return "divine_dog_totality";
        if (lower.contains("divinedog") || lower.contains("divine_dog")) return "divine_dog";
        if (lower.contains("greatserpent") || lower.contains("great_serpent") || lower.contains("orochi")) return "great_serpent";
        if (lower.contains("maxelephant") || lower.contains("max_elephant")) return "max_elephant";
        if (lower.contains("rounddeer") || lower.contains("round_deer")) return "round_deer";
        if (lower.contains("piercingox") || lower.contains("piercing_ox")) return "piercing_ox";

        // These two checks match any class name containing toad or rabbit, and they run after all
        // the more specific names above.
        if (lower.contains("toad")) return "toad";
        if (lower.contains("rabbit")) return "rabbit_escape";
        if (lower.contains("mahoragadog")) return "mahoraga_dog";
        if (lower.contains("mahoragafrog")) return "mahoraga_frog";

        return null;
    }

    /**
     * Null gives "summon". Known bases get fixed labels, and any other base has its underscores
     * replaced with spaces, so "rabbit_escape" becomes "rabbit escape".
     */
    private static String display(String base) {
        if (base == null) return "summon";

        switch (base) {
            case "rika":
                return "Rika";
            case "mahoraga":
                return "Mahoraga";
            case "nue":
                return "Nue";
            case "divine_dog":
                return "Divine Dog";
            case "divine_dog_totality":
                return "Divine Dog Totality";
            case "great_serpent":
                return "Great Serpent";
            case "max_elephant":
                return "Max Elephant";
            case "round_deer":
                return "Round Deer";
            case "piercing_ox":
                return "Piercing Ox";
            default:
                return base.replace('_', ' ');
        }
    }

    // Picks the closest still-valid pending release within 12 blocks, dropping stale entries.
    private static PendingRelease pendingReleaseForJoin(Object entity, String base) {
        // Null entity or base gives null, and no stale entries are removed in that case.
        if (entity == null || base == null) return null;

        long now = System.currentTimeMillis();
        PendingRelease best = null;
        double bestDistance = 9999.0;

        Iterator<Map.Entry<String, PendingRelease>> iterator = PENDING_RELEASES.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingRelease pending = iterator.next().getValue();

            // An entry is dropped when it is consumed, expired, lacks a player, or its player
            // entity is removed. Removing through the iterator is allowed while iterating a
            // ConcurrentHashMap.
            if (pending == null || pending.consumed || now > pending.until || pending.player == null || isDeadOrRemoved(pending.player)) {
                iterator.remove();
                continue;
            }

            // distanceTo gives 9999 when it cannot measure, so such players never pass the strict
            // under-12-block test.
            double dist = distanceTo(entity, pending.player);
            if (dist < 12.0 && dist < bestDistance) {
                best = pending;
                bestDistance = dist;
            }
        }

        return best;
    }

    /**
     * Joins the stack's string form, its tag and its hover name, all lowercased. It then matches
     * any of four fixed substrings, so renaming an item can make it count.
     */
    private static boolean looksLikePrisonRealmStack(Object stack) {
        if (stack == null) return false;

        String text = String.valueOf(stack).toLowerCase(Locale.ROOT);

        Object tag = callNoArg(stack, "getTag", "m_41783_");
        if (tag != null) text += " " + String.valueOf(tag).toLowerCase(Locale.ROOT);

        Object hover = callNoArg(stack, "getHoverName", "m_41786_");
        if (hover != null) text += " " + String.valueOf(hover).toLowerCase(Locale.ROOT);

        return text.contains("prison")
                || text.contains("goquio")
                || text.contains("gokio")
                || text.contains("sealed");
    }

    /**
     * Returns the closest player who is not removed and is strictly nearer than max, or null when
     * none is.
     */
    private static Object nearestPlayer(Object entity, double max) {
        Iterable<?> players = players(level(entity));

        Object best = null;
        double bestDistance = max;

        if (players != null) {
            for (Object player : players) {
                if (player == null || isDeadOrRemoved(player)) continue;

                double distance = distanceTo(entity, player);
                if (distance < bestDistance) {
                    best = player;
                    bestDistance = distance;
                }
            }
        }

        return best;
    }

    /**
     * An empty list replaces a missing or non-iterable result, so callers can loop without null
     * checks.
     */
    private static Iterable<?> players(Object level) {
        Object value = callNoArg(level, "players", "m_6907_");
        if (value instanceof Iterable) return (Iterable<?>) value;

        return Collections.emptyList();
    }

    /**
     * Inflates the bounding box with the three-argument form, falls back to the single-argument
     * form, and then queries entities in that box. Any failure gives an empty list.
     */
    private static Iterable<?> nearbyEntities(Object entity, double radius) {
        try {
            Object level = level(entity);

            Object box = callNoArg(entity, "getBoundingBox", "m_20191_");
            if (level == null || box == null) return Collections.emptyList();

            Object search = callAny(box, new String[] {"inflate", "m_82377_"}, new Object[] { radius, radius, radius });
            if (search == null) search = callAny(box, new String[] {"inflate", "m_82400_"}, new Object[] { radius });

            Object listObject = callAny(level, new String[] {"getEntities", "m_45933_"}, new Object[] { entity, search });

            if (listObject instanceof Iterable) return (Iterable<?>) listObject;
        } catch (Throwable ignored) {
        }

        return Collections.emptyList();
    }

    private static Object eventEntity(Object event) {
        // Tries the entity field, then getEntity, then getEntityLiving. Null means none of them
        // resolved.
        Object value = fieldOrCall(event, new String[] {"entity", "getEntity", "getEntityLiving"});
        if (value != null) return value;

        return null;
    }

    /**
     * For each name, a field is tried before a no-arg method, and the first non-null value wins.
     * Later names are tried only when both forms give null.
     */
    private static Object fieldOrCall(Object target, String[] names) {
        if (target == null) return null;

        for (String name : names) {
            Object value = getField(target, name);
            if (value != null) return value;

            value = callNoArg(target, name);
            if (value != null) return value;
        }

        return null;
    }

    private static Object level(Object entity) {
        return callNoArg(entity, "level", "getLevel", "m_9236_");
    }

    /**
     * A side that cannot be determined counts as server-side, because false is returned whenever
     * neither the method nor the field yields a Boolean.
     */
    private static boolean isClientSide(Object entity) {
        Object level = level(entity);
        if (level == null) return false;

        Object value = callNoArg(level, "isClientSide", "m_5776_");
        if (value instanceof Boolean) return (Boolean) value;

        value = getField(level, "isClientSide", "f_46443_");
        return value instanceof Boolean && (Boolean) value;
    }

    private static Object persistentData(Object entity) {
        // All ownership and release state lives in this per-entity tag, read and written through
        // the tag helpers below.
        return callNoArg(entity, "getPersistentData", "m_20088_");
    }

    /**
     * Returns an empty string on failure. Callers treat an empty string as having no identity.
     */
    private static String uuidString(Object entity) {
        Object value = callNoArg(entity, "getStringUUID", "m_20149_");
        return value == null ? "" : String.valueOf(value);
    }

    private static String name(Object entity) {
        Object value = callNoArg(entity, "getName", "m_5446_");
        // Falls back to the object's own toString when no name is available. Used only for log
        // text.
        return value == null ? String.valueOf(entity) : String.valueOf(value);
    }

    private static boolean isDeadOrRemoved(Object entity) {
        // Only the removed flag is checked. An entity that has died but is not yet removed counts
        // as present.
        Object value = callNoArg(entity, "isRemoved", "m_146910_");
        return value instanceof Boolean && (Boolean) value;
    }

    private static double distanceTo(Object a, Object b) {
        // 9999 stands for "unknown distance". It is larger than the 12-block and 96-block limits
        // used above, so unmeasurable entities are never chosen.
        Object value = callAny(a, new String[] {"distanceTo", "m_20270_"}, new Object[] { b });
        return value instanceof Number ? ((Number) value).doubleValue() : 9999.0;
    }

    private static double coord(Object entity, String officialName, String mcpName) {
        // Returns 0.0 when the coordinate cannot be read.
        Object value = callNoArg(entity, officialName, mcpName);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    private static String getString(Object tag, String key) {
        // A missing key or a failed call both give an empty string.
        Object value = call(tag, new String[] {"getString", "m_128461_"}, new Class<?>[] { String.class }, new Object[] { key });
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean getBool(Object tag, String key) {
        // Anything but a Boolean result, including a failed call, reads as false.
        Object value = call(tag, new String[] {"getBoolean", "m_128471_"}, new Class<?>[] { String.class }, new Object[] { key });
        return value instanceof Boolean && (Boolean) value;
    }

    private static double getDouble(Object tag, String key, double fallback) {
        // fallback is returned only when the call fails. A key that is absent from a readable tag
        // yields whatever the tag itself returns.
        Object value = call(tag, new String[] {"getDouble", "m_128459_"}, new Class<?>[] { String.class }, new Object[] { key });
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    private static void putString(Object tag, String key, String value) {
        // call looks up methods by exact parameter types, so the put helpers pass String.class and
        // the primitive types.
        call(tag, new String[] {"putString", "m_128359_"}, new Class<?>[] { String.class, String.class }, new Object[] { key, value });
    }

    private static void putBool(Object tag, String key, boolean value) {
        call(tag, new String[] {"putBoolean", "m_128379_"}, new Class<?>[] { String.class, boolean.class }, new Object[] { key, value });
    }

    private static void putDouble(Object tag, String key, double value) {
        call(tag, new String[] {"putDouble", "m_128347_"}, new Class<?>[] { String.class, double.class }, new Object[] { key, value });
    }

    /**
     * Sets the cancel flag reflectively. The call has no effect if the event type has no
     * setCanceled(boolean).
     */
    private static void setCanceled(Object event) {
        call(event, new String[] {"setCanceled"}, new Class<?>[] { boolean.class }, new Object[] { true });
    }

    /**
     * Walks each class up to Object looking for the field name. The first field found is returned
     * even when its value is null, so later names are tried only when no class declares the
     * earlier name.
     */
    private static Object getField(Object target, String... names) {
        if (target == null) return null;

        Class<?> cls = target.getClass();

        for (String name : names) {
            Class<?> scan = cls;

            while (scan != null) {
                try {
                    Field field = scan.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored) {
                    scan = scan.getSuperclass();
                }
            }
        }

        return null;
    }

    private static Object callNoArg(Object target, String... names) {
        return call(target, names, new Class<?>[0], new Object[0]);
    }

    /**
     * For each name, declared methods with exact parameter types are searched up the class chain,
     * then public methods including inherited ones. A Class target is called statically. Null
     * covers both a failed lookup and a void or null return.
     */
    private static Object call(Object target, String[] names, Class<?>[] params, Object[] args) {
        if (target == null) return null;

        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();

        for (String name : names) {
            Class<?> scan = cls;

            while (scan != null) {
                try {
                    Method method = scan.getDeclaredMethod(name, params);
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (Throwable ignored) {
                    scan = scan.getSuperclass();
                }
            }

            try {
                Method method = cls.getMethod(name, params);
                method.setAccessible(true);
                return method.invoke(target instanceof Class ? null : target, args);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Matches by name, argument count and runtime argument types rather than exact signature,
     * trying public methods before declared ones up the chain. The first invocation that does not
     * throw wins. A null result may mean no match or a void return.
     */
    private static Object callAny(Object target, String[] names, Object[] args) {
        if (target == null) return null;

        Class<?> cls = target.getClass();

        for (String name : names) {
            for (Method method : cls.getMethods()) {
                if (!method.getName().equals(name)) continue;
                if (method.getParameterCount() != args.length) continue;
                if (!canCall(method.getParameterTypes(), args)) continue;

                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (Throwable ignored) {
                }
            }

            Class<?> scan = cls;
            while (scan != null) {
                for (Method method : scan.getDeclaredMethods()) {
                    if (!method.getName().equals(name)) continue;
                    if (method.getParameterCount() != args.length) continue;
                    if (!canCall(method.getParameterTypes(), args)) continue;

                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Throwable ignored) {
                    }
                }

                scan = scan.getSuperclass();
            }
        }

        return null;
    }

    /**
     * A null argument is accepted for any parameter. For a primitive parameter, invoke then
     * throws, and callAny catches that and keeps looking.
     */
    private static boolean canCall(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) continue;

            if (!wrap(types[i]).isInstance(args[i])) return false;
        }

        return true;
    }

    /**
     * Boxes primitive parameter types so isInstance can test boxed arguments. A Double 1.25
     * matches a double parameter, but a Float would not.
     */
    private static Class<?> wrap(Class<?> cls) {
        if (!cls.isPrimitive()) return cls;

        if (cls == boolean.class) return Boolean.class;
        if (cls == int.class) return Integer.class;
        if (cls == long.class) return Long.class;
        if (cls == float.class) return Float.class;
        if (cls == double.class) return Double.class;
        if (cls == byte.class) return Byte.class;
        if (cls == short.class) return Short.class;
        if (cls == char.class) return Character.class;

        return cls;
    }

    /**
     * Sends each distinct message at most once per 5 seconds per player. A message sent at 0 ms is
     * suppressed until 5000 ms, and a different text gets its own key.
     */
    private static void rateMessage(Object player, String message) {
        String key = uuidString(player) + ":" + message;
        long now = System.currentTimeMillis();
        Long next = NEXT_MSG.get(key);

        if (next != null && now < next) return;

        NEXT_MSG.put(key, now + 5000L);

        callAny(player, new String[] {"sendSystemMessage", "m_5661_"}, new Object[] { literal(message) });
    }

    /**
     * Builds a chat component through the first one-argument literal method on Component. It
     * returns the raw string if that lookup fails.
     */
    private static Object literal(String text) {
        try {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");

            for (Method method : componentClass.getMethods()) {
                if (!method.getName().equals("literal")) continue;
                if (method.getParameterCount() != 1) continue;

                return method.invoke(null, text);
            }
        } catch (Throwable ignored) {
        }

        return text;
    }

    private static void log(String message) {
        System.out.println(message);
    }

    /**
     * Prints at most one failure line every 5 seconds. Failures inside the window are dropped
     * rather than queued.
     */
    private static void fail(Throwable t) {
        long now = System.currentTimeMillis();
        if (now <= NEXT_FAIL_LOG) return;

        NEXT_FAIL_LOG = now + 5000L;
        System.out.println("[GoatjoPrisonTame] failed: " + t);
    }
}
