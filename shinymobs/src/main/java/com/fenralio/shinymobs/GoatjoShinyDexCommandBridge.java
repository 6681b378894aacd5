/*
 * Registers Brigadier commands that open the Shiny Dex for the calling player. onRegisterCommands
 * adds five one-word literals and a "goatjoshiny dex" subcommand, and each runs runDexCommand.
 * runDexCommand resolves a server player from the command source, then reflectively calls a
 * two-argument open method on GoatjoShinyDex with page 0. Minecraft types are reached through
 * reflection with readable and alternate method names. Failures are logged to standard output and
 * log4j and reported to the sender rather than thrown.
 */
package com.fenralio.shinymobs;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Method;

import net.minecraftforge.event.RegisterCommandsEvent;

public final class GoatjoShinyDexCommandBridge {
    private GoatjoShinyDexCommandBridge() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        log("[GoatjoShinyDex] RegisterCommandsEvent fired");
        try {
            // A null event or dispatcher logs and returns before anything is registered.
            CommandDispatcher dispatcher = event == null ? null : event.getDispatcher();
            if (dispatcher == null) {
                log("[GoatjoShinyDex] failed to register aliases: dispatcher was null");
                return;
            }
            // Each literal is registered in its own try, so one failure does not stop the others.
            registerLiteral(dispatcher, "goatjodex");
            registerLiteral(dispatcher, "shinydex");
            registerLiteral(dispatcher, "shinycollector");
            registerLiteral(dispatcher, "gjsdex");
            registerLiteral(dispatcher, "goatjoshinydex");

            // Only the "dex" child executes, so "goatjoshiny" on its own has no command; an
            // exception here is caught by the outer catch.
            LiteralArgumentBuilder root = LiteralArgumentBuilder.literal("goatjoshiny");
            LiteralArgumentBuilder dexBuilder = LiteralArgumentBuilder.literal("dex");
            dexBuilder.executes(context -> runDexCommand(context));
            root.then(dexBuilder);
            dispatcher.register(root);
            log("[GoatjoShinyDex] registered /goatjodex aliases");
        } catch (Throwable t) {
            log("[GoatjoShinyDex] failed to register aliases: " + t);
            try { t.printStackTrace(); } catch (Throwable ignored) {}
        }
    }

    private static void registerLiteral(CommandDispatcher dispatcher, String literal) {
        try {
            LiteralArgumentBuilder builder = LiteralArgumentBuilder.literal(literal);
            builder.executes(context -> runDexCommand(context));
            dispatcher.register(builder);
        } catch (Throwable t) {
            log("[GoatjoShinyDex] failed registering /" + literal + ": " + t);
        }
    }

    /**
     * Returns 1 when the dex opens and 0 on every failure path.
     */
    public static int runDexCommand(CommandContext context) {
        // Declared outside the try so the catch can still message the player when openDex fails.
        Object player = null;
        try {
            Object source = context == null ? null : context.getSource();
            player = playerFromSource(source);
            if (player == null) {
                // A source without a resolvable player, such as the console, gets a failure
                // message instead of an exception.
                sendFailure(source, "Shiny Dex failed to open. Run this command as a player.");
                return 0;
            }
            log("[GoatjoShinyDex] executing dex command for " + playerName(player));
            openDex(player, 0);
            return 1;
        } catch (Throwable t) {
            log("[GoatjoShinyDex] command failed: " + t);
            try { t.printStackTrace(); } catch (Throwable ignored) {}
            try { if (player != null) sendToPlayer(player, "Shiny Dex failed to open. Check latest.log."); } catch (Throwable ignored) {}
            return 0;
        }
    }

    /** Untyped overload; hands a CommandContext on to the typed one and gives 0 for anything else. */
    public static int runDexCommand(Object context) {
        return context instanceof CommandContext ? runDexCommand((CommandContext) context) : 0;
    }

    private static Object playerFromSource(Object source) {
        if (source == null) return null;
        // Names are tried in order. A throwing getPlayerOrException moves on to the next name, but
        // a name that returns null ends the search with null, which sends control to the scan
        // below.
        Object p = callNoArg(source, "getPlayerOrException", "getPlayer", "m_81375_", "m_81372_");
        if (p != null) return p;
        // The fallback scan returns from the first public no-arg method whose return type name
        // contains "ServerPlayer"; getMethods gives no fixed order.
        for (Method m : source.getClass().getMethods()) {
            if (m.getParameterCount() != 0) continue;
            String rt = String.valueOf(m.getReturnType().getName());
            if (rt.contains("ServerPlayer")) {
                try {
                    m.setAccessible(true);
                    return m.invoke(source);
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    private static void openDex(Object player, int page) throws Exception {
        // The class is loaded by name at call time, so a missing class surfaces as an exception to
        // runDexCommand.
        Class<?> dexClass = Class.forName("com.fenralio.shinymobs.GoatjoShinyDex");
        for (Method m : dexClass.getMethods()) {
            if (!m.getName().equals("open") || m.getParameterCount() != 2) continue;
            Class<?>[] pts = m.getParameterTypes();
            // The first parameter must accept this player object and the second must be int or
            // Integer; the first matching method ends the search.
            if (pts[0].isInstance(player) && (pts[1] == int.class || pts[1] == Integer.class)) {
                m.setAccessible(true);
                // The null receiver means the chosen method must be static, or invoke throws.
                m.invoke(null, player, page);
                return;
            }
        }
        // Thrown when no method matches; runDexCommand catches it and reports the failure.
        throw new NoSuchMethodException("GoatjoShinyDex.open(ServerPlayer,int)");
    }

    private static Object callNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            try {
                Method m = findNoArg(target.getClass(), name);
                if (m == null) continue;
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static Method findNoArg(Class<?> cls, String name) {
        Class<?> c = cls;
        // Walks declared methods up the superclass chain, so non-public methods are found, which
        // is why callers call setAccessible. Public methods from interfaces are caught by the
        // getMethods pass below.
        while (c != null) {
            try { return c.getDeclaredMethod(name); } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 0) return m;
        }
        return null;
    }

    private static void sendFailure(Object source, String text) {
        Object component = literal(text);
        if (source == null || component == null) return;
        try {
            // First tries sendFailure with the component's first interface as the parameter type,
            // or its own class when it has none. If that signature is absent, the scan below takes
            // any one-argument method named sendFailure or the alternate name.
            Method m = source.getClass().getMethod("sendFailure", component.getClass().getInterfaces().length > 0 ? component.getClass().getInterfaces()[0] : component.getClass());
            m.invoke(source, component);
            return;
        } catch (Throwable ignored) {}
        try {
            for (Method m : source.getClass().getMethods()) {
                if ((m.getName().equals("sendFailure") || m.getName().equals("m_81352_")) && m.getParameterCount() == 1) {
                    m.invoke(source, component);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void sendToPlayer(Object player, String text) {
        Object component = literal(text);
        if (player == null || component == null) return;
        try {
            for (Method m : player.getClass().getMethods()) {
                if ((m.getName().equals("displayClientMessage") || m.getName().equals("m_5661_")) && m.getParameterCount() == 2) {
                    // The first method with a matching name and two parameters is called with
                    // false as its second argument.
                    m.invoke(player, component, false);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds a text component through the literal factory under either name; null here makes both
     * senders return without sending anything.
     */
    private static Object literal(String text) {
        try {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            for (String name : new String[]{"literal", "m_237113_"}) {
                try { return componentClass.getMethod(name, String.class).invoke(null, text); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static String playerName(Object player) {
        try {
            // Returns null from either call leave s null, and the method then falls back to
            // String.valueOf(player).
            Object name = callNoArg(player, "getName", "m_5446_");
            Object s = callNoArg(name, "getString", "getContents", "m_7532_");
            if (s != null) return String.valueOf(s);
        } catch (Throwable ignored) {}
        return String.valueOf(player);
    }

    /**
     * Writes each line to standard output and to the log4j logger "GoatjoShinyDex" at info level;
     * each step swallows its own failure, so logging never throws.
     */
    static void log(String line) {
        try { System.out.println(line); } catch (Throwable ignored) {}
        try {
            Class<?> logManager = Class.forName("org.apache.logging.log4j.LogManager");
            Object logger = logManager.getMethod("getLogger", String.class).invoke(null, "GoatjoShinyDex");
            logger.getClass().getMethod("info", String.class).invoke(logger, line);
        } catch (Throwable ignored) {}
    }
}
