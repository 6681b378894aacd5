/*
 * Drives the shiny dex menu by calling static methods of GoatjoShinyDex reflectively through
 * callDex, which picks a method by name, argument count and argument types. handleDexClick maps
 * slot 4 to a chat progress report and slots 45 and 53 to reopening the dex one page back or
 * forward. fillHome puts a progress item in slot 4 and gold, diamond and galaxy category icons in
 * slots 20, 22 and 24, each labelled with the player's count against the number of available
 * bases. Rewards are counted in steps of 10 combined shinies. Failures are logged to stdout, never
 * thrown.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoatjoShinyDexProgressClick {
    private GoatjoShinyDexProgressClick() {}

    /**
     * Clicks on slots other than 4, 45 and 53 do nothing; the current page is read from the menu's
     * "page" field.
     */
    public static void handleDexClick(Object menu, int slot, Object player) {
        try {
            if(player == null) return;
            if(slot == 4) {
                showProgress(player);
                return;
            }
            if(slot == 45 || slot == 53) {
                int page = getPage(menu);
                int next = slot == 45 ? page - 1 : page + 1;
                callDex("open", player, next);
            }
        } catch(Throwable t) {
            log("[GoatjoShinyDex] progress click failed: " + root(t));
        }
    }

    public static void fillHome(Object container, Object player) {
        try {
            // The number of available bases is the denominator shown for each category.
            int mobCount = list(callDex("availableBases")).size();
            int gold = intVal(callDex("count", player, "gold"));
            int diamond = intVal(callDex("count", player, "diamond"));
            int end = intVal(callDex("count", player, "end_portal"));
            int total = intVal(callDex("countCombined", player));
            // Rounds up to the next multiple of 10 strictly above total: a total of 23 gives 30,
            // and a total of 30 gives 40.
            int target = ((total / 10) + 1) * 10;

            Object book = null;
            // The registry item is tried first; an exception or a null result falls back to the
            // first listed vanilla item that item can resolve.
            try { book = callDex("registryItem", "jujutsu_kaisen_gt_2:random_cursed_technique_book"); }
            catch(Throwable ignored) {}
            // The String[] is wrapped in an Object[] so that varargs passes it as one argument
            // instead of spreading its elements into separate arguments.
            if(book == null) book = callDex("item", new Object[]{new String[]{"enchanted_book", "book", "paper"}});
            Object info = callDex("named", book, "§d§lFree CT Changer §7(" + total + "/" + target + ") §8Click");
            callDex("setTagString", info, "GoatjoDexPreview", "1");
            callDex("setItem", container, 4, info);

            Object goldIcon = callDex("item", new Object[]{new String[]{"gold_block", "gold_ingot"}});
            // The last navItem argument is passed through unchanged as "variant:0".
            callDex("setItem", container, 20, callDex("navItem", goldIcon, "§6Gold Shinies §7(" + gold + "/" + mobCount + ")", "gold:0"));

            Object diamondIcon = callDex("item", new Object[]{new String[]{"diamond_block", "diamond"}});
            callDex("setItem", container, 22, callDex("navItem", diamondIcon, "§bDiamond Shinies §7(" + diamond + "/" + mobCount + ")", "diamond:0"));

            Object galaxyIcon = callDex("item", new Object[]{new String[]{"crying_obsidian", "obsidian", "ender_eye"}});
            callDex("setItem", container, 24, callDex("navItem", galaxyIcon, "§5Galaxy Shinies §7(" + end + "/" + mobCount + ")", "end_portal:0"));
        } catch(Throwable t) {
            // On any failure, only a plain progress item is placed in slot 4, and errors in this
            // fallback are ignored.
            log("[GoatjoShinyDex] patched home fill failed: " + root(t));
            try {
                Object fallback = callDex("item", new Object[]{new String[]{"book", "paper"}});
                Object info = callDex("named", fallback, "§d§lFree CT Changer Progress");
                callDex("setItem", container, 4, info);
            } catch(Throwable ignored) {}
        }
    }

    private static void showProgress(Object player) {
        try {
            // The milestone reward is checked before the counts are read, and a failure there does
            // not stop the report.
            try { callDex("checkMilestoneReward", player); } catch(Throwable ignored) {}
            int total = intVal(callDex("countCombined", player));
            int totalPossible = 0;
            try {
                int mobCount = list(callDex("availableBases")).size();
                // Each base can be collected in three variants; if counting fails, totalPossible
                // stays 0 and the report omits the denominator.
                totalPossible = mobCount * 3;
            } catch(Throwable ignored) {}

            // For example, a total of 23 gives milestoneIndex 2, nextMilestone 30,
            // currentMilestoneProgress 3 and remaining 7.
            int milestoneIndex = total / 10;
            int nextMilestone = (milestoneIndex + 1) * 10;
            int currentMilestoneProgress = total - milestoneIndex * 10;
            int remaining = Math.max(0, nextMilestone - total);

            callDex("send", player, "§d§lShiny Dex CT Changer Progress");
            if(totalPossible > 0) callDex("send", player, "§7Total shinies collected: §e" + total + "§7/§e" + totalPossible);
            else callDex("send", player, "§7Total shinies collected: §e" + total);
            callDex("send", player, "§7Free reward: §bRandom CT Changer §7every §e10 §7shinies.");
            callDex("send", player, "§7Current reward progress: §e" + currentMilestoneProgress + "§7/§e10 §8(" + remaining + " left)");
            callDex("send", player, "§7Rewards unlocked so far: §b" + milestoneIndex + "§8. Rewards auto-claim at each 10.");
        } catch(Throwable t) {
            log("[GoatjoShinyDex] progress message failed: " + root(t));
        }
    }

    /**
     * Reads the menu's "page" field and returns 0 if the field is absent or unreadable.
     */
    private static int getPage(Object menu) {
        try {
            // getDeclaredField only looks at the menu's own class, not its superclasses, so an
            // inherited field reads as page 0.
            Field f = menu.getClass().getDeclaredField("page");
            f.setAccessible(true);
            return intVal(f.get(menu));
        } catch(Throwable ignored) {}
        return 0;
    }

    /**
     * Takes the first declared method whose name and arity match and whose parameter types accept
     * every non-null argument; a null argument matches any type. getDeclaredMethods has no defined
     * order, so among overloads of the same arity that all accept the arguments, any one may be
     * chosen.
     */
    private static Object callDex(String name, Object... args) throws Exception {
        Class<?> c = Class.forName("com.fenralio.shinymobs.GoatjoShinyDex");
        Method found = null;
        for(Method m : c.getDeclaredMethods()) {
            if(!m.getName().equals(name)) continue;
            Class<?>[] p = m.getParameterTypes();
            if(p.length != args.length) continue;
            boolean ok = true;
            for(int i = 0; i < p.length; i++) {
                if(args[i] == null) continue;
                if(!wrap(p[i]).isInstance(args[i])) {
                    ok = false;
                    break;
                }
            }
            if(ok) {
                found = m;
                break;
            }
        }
        if(found == null) throw new NoSuchMethodException("GoatjoShinyDex." + name + "/" + args.length);
        found.setAccessible(true);
        return found.invoke(null, args);
    }

    /**
     * Boxing is needed because Class.isInstance always returns false for a primitive class, while
     * reflective arguments arrive boxed.
     */
    private static Class<?> wrap(Class<?> c) {
        if(!c.isPrimitive()) return c;
        if(c == int.class) return Integer.class;
        if(c == boolean.class) return Boolean.class;
        if(c == long.class) return Long.class;
        if(c == double.class) return Double.class;
        if(c == float.class) return Float.class;
        if(c == byte.class) return Byte.class;
        if(c == short.class) return Short.class;
        if(c == char.class) return Character.class;
        if(c == void.class) return Void.class;
        return c;
    }

    /**
     * Numbers are truncated by intValue; anything else is parsed from its string form, so null
     * ("null") and non-numeric text both give 0.
     */
    private static int intVal(Object o) {
        if(o instanceof Number) return ((Number)o).intValue();
        try { return Integer.parseInt(String.valueOf(o)); }
        catch(Throwable ignored) { return 0; }
    }

    /**
     * A null or non-iterable value becomes an empty list, so its size reads as 0.
     */
    private static List<?> list(Object o) {
        if(o instanceof List) return (List<?>)o;
        if(o instanceof Iterable) {
            ArrayList<Object> out = new ArrayList<Object>();
            for(Object x : (Iterable<?>)o) out.add(x);
            return out;
        }
        return Collections.emptyList();
    }

    /**
     * Walks the cause chain to the innermost throwable, which unwraps the
     * InvocationTargetException that reflective invoke adds; a throwable that is its own cause
     * stops the walk.
     */
    private static Throwable root(Throwable t) {
        Throwable x = t;
        while(x.getCause() != null && x.getCause() != x) x = x.getCause();
        return x;
    }

    private static void log(String msg) {
        try { System.out.println(msg); } catch(Throwable ignored) {}
    }
}
