/*
 * mob creates an entity through the type registry by its id. printed swaps System.out for the
 * length of one action and then echoes what it captured to the real stream. callStatic and
 * getStatic use reflection with setAccessible to reach private static members by exact name and
 * parameter types.
 */
package com.fenralio.shinymobs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.mcreator.jujutsucraft.entity.JujutsuMobEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Test helpers: make mobs and players, capture what the stand-in game prints, and reach the mod's private statics. */
final class TestHost {
    private TestHost() {}

    static JujutsuMobEntity mob(Level level, String id) {
        // byString gives an Optional, so an unregistered id throws NoSuchElementException at get.
        // A type whose entity is not a JujutsuMobEntity fails at the cast.
        return (JujutsuMobEntity) EntityType.byString(id).get().create(level);
    }

    /** A second player on the booted host's server, added to its level at 0 80 0. */
    static ServerPlayer newPlayer(ServerPlayer host, String name) {
        // The host's level is cast to ServerLevel, and the new player lives on the host's own
        // server.
        ServerPlayer player = new ServerPlayer(host.getServer(), (ServerLevel) host.level(), name);
        player.setPos(0, 80, 0);
        // Adding the player to the level is what lets it hear positional sounds and appear in
        // getAllEntities.
        player.level().addFreshEntity(player);
        return player;
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * System.out is restored in the finally block even when the action throws. The exception then
     * propagates before the echo, so that captured text is never shown.
     */
    static String printed(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream autoflushes and writes UTF-8, the same charset used to decode it below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String text = out.toString("UTF-8");
        // Echoing the captured text keeps it visible in the test log.
        original.print(text);
        return text;
    }

    static Object callStatic(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only methods declared on owner itself, not inherited ones. The
        // null receiver fits static methods, and an exception thrown inside arrives wrapped in
        // InvocationTargetException.
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A primitive field comes back boxed.
        return field.get(null);
    }
}
