/*
 * Gives a player one reward book when a shiny-dex milestone is reached, then announces it, working
 * on the player and server only through reflection. grant first runs a give command through
 * runCommand. runCommand picks a dispatch method on the server's command object by name, then by
 * signature, then through a dispatcher. If that yields no positive count, grant falls back to
 * directGive, which builds an item stack from the Forge registry and adds it to the player or the
 * player's inventory. Reflective steps swallow their own errors, so a missing method only moves
 * control on to the next fallback.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class GoatjoShinyRewardHelper
{
    /**
     * Namespaced item id used both in the give command text and, unchanged, as the registry key in
     * directGive.
     */
    private static final String BOOK_ID = "jujutsu_kaisen_gt_2:random_cursed_technique_book";

    private GoatjoShinyRewardHelper()
    {
    }

    /**
     * Returns true once the book is handed over by either route; milestone only feeds the chat
     * text. With a null player both routes throw, each throw is caught, and the call returns
     * false.
     */
    public static boolean grant(Object player, int milestone)
    {
        String name = safeName(player);
        // For a player whose name resolves to Foo this is "minecraft:give Foo
        // jujutsu_kaisen_gt_2:random_cursed_technique_book 1".
        String command = "minecraft:give " + name + " " + BOOK_ID + " 1";

        boolean success = false;

        try
        {
            int result = runCommand(player, command);
            // Only a positive count counts as success. The dispatch paths return the command's own
            // count when it is a Number and 1 otherwise, so a command that ran but reported 0
            // still leads to the fallback.
            success = result > 0;
        }
        catch (Throwable ignored)
        {
        }

        if (!success)
        {
            try
            {
                // Reached both when the command threw and when it returned 0 or less, so a give
                // that reported no items is retried by placing the stack directly.
                success = directGive(player, BOOK_ID);
            }
            catch (Throwable ignored)
            {
            }
        }

        if (success)
        {
            send(player, "§d§l✦ Shiny Dex Milestone! §7You reached §e" + milestone + "§7 shiny variants and earned a §bRandom CT Changer§7!");

            // Each sound runs in its own try, so a failing first sound does not block the second
            // sound or the true result.
            try
            {
                runCommand(player, "minecraft:playsound minecraft:ui.toast.challenge_complete player " + name + " ~ ~ ~ 1 1");
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                runCommand(player, "minecraft:playsound minecraft:entity.player.levelup player " + name + " ~ ~ ~ 0.8 1.2");
            }
            catch (Throwable ignored)
            {
            }

            return true;
        }

        // Quotes the full command text; like the success message, it reaches the player only if
        // send can build a chat component.
        send(player, "§cShiny Dex milestone reached, but the Random CT Changer reward command failed: " + command);
        return false;
    }

    private static String safeName(Object player)
    {
        if (player == null)
        {
            return "@p";
        }

        try
        {
            Object profile = callNoArg(player, "getGameProfile", "m_36316_");

            if (profile != null)
            {
                Object name = callNoArg(profile, "getName");

                if (name != null && !String.valueOf(name).isEmpty())
                {
                    return String.valueOf(name);
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            Object scoreboardName = callNoArg(player, "getScoreboardName", "m_6302_");

            if (scoreboardName != null && !String.valueOf(scoreboardName).isEmpty())
            {
                return String.valueOf(scoreboardName);
            }
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            Object name = callNoArg(player, "getName", "m_5446_");
            // callNoArg returns null for a null name, so getString is skipped and text stays null
            // rather than throwing.
            Object text = callNoArg(name, "getString", "m_7912_");

            if (text != null && !String.valueOf(text).isEmpty())
            {
                return String.valueOf(text);
            }
        }
        catch (Throwable ignored)
        {
        }

        return String.valueOf(player);
    }

    /**
     * Sends a chat line by first finding a public static one-String factory on Component, named
     * literal or m_237113_, that returns a Component. It then calls the first one-argument player
     * method with an accepted name whose parameter type takes that component. If either lookup
     * finds nothing, or anything throws, the message is dropped silently.
     */
    private static void send(Object player, String message)
    {
        try
        {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            Object component = null;

            for (Method method : componentClass.getMethods())
            {
                if (!Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 1
                        || method.getParameterTypes()[0] != String.class
                        || !componentClass.isAssignableFrom(method.getReturnType()))
                {
                    continue;
                }

                String name = method.getName();

                if (name.equals("literal") || name.equals("m_237113_"))
                {
                    component = method.invoke(null, message);
                    break;
                }
            }

            if (component == null)
            {
                return;
            }

            for (Method method : player.getClass().getMethods())
            {
                if (method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(component))
                {
                    continue;
                }

                String name = method.getName();

                if (name.equals("sendSystemMessage") || name.equals("m_5661_") || name.equals("m_213846_"))
                {
                    method.invoke(player, component);
                    return;
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Runs a command as the player's own command source, raised to permission level 4, and returns
     * its count. It tries the Commands object's methods via tryCommandsMethods first, then the
     * first two-argument execute(String, source) on the dispatcher. A missing server, source,
     * Commands object or usable method throws IllegalStateException, which grant catches.
     */
    private static int runCommand(Object player, String command) throws Exception
    {
        Object server = callNoArg(player, "getServer", "m_20194_");

        if (server == null)
        {
            throw new IllegalStateException("player has no server");
        }

        Object source = callNoArg(player, "createCommandSourceStack", "m_20203_");

        if (source == null)
        {
            throw new IllegalStateException("player has no command source");
        }

        try
        {
            // If withPermission is absent or fails, the unraised source is used as it is.
            Object permissionSource = callAny(source, new String[] { "withPermission", "m_81372_" }, new Object[] { 4 });

            if (permissionSource != null)
            {
                source = permissionSource;
            }
        }
        catch (Throwable ignored)
        {
        }

        Object commands = callNoArg(server, "getCommands", "m_129892_");

        if (commands == null)
        {
            throw new IllegalStateException("server has no Commands object");
        }

        // A null result means no Commands method accepted the call, not that the command failed.
        Integer prefixed = tryCommandsMethods(commands, source, command);

        if (prefixed != null)
        {
            return prefixed;
        }

        Object dispatcher = findDispatcher(commands);

        if (dispatcher != null)
        {
            for (Method method : dispatcher.getClass().getMethods())
            {
                if (!method.getName().equals("execute"))
                {
                    continue;
                }

                Class<?>[] types = method.getParameterTypes();

                if (types.length != 2)
                {
                    continue;
                }

                if (types[0] != String.class)
                {
                    continue;
                }

                if (!types[1].isInstance(source))
                {
                    continue;
                }

                Object result = method.invoke(dispatcher, command, source);

                // An execute result that is not a number, including null, counts as 1.
                if (result instanceof Number number)
                {
                    return number.intValue();
                }

                // The first execute with the right shape is final; its result is returned without
                // trying other overloads.
                return 1;
            }
        }

        throw new IllegalStateException("no compatible command method for " + command);
    }

    /**
     * Returns the first non-null result from invokeCommandMethod. It searches methods with the
     * listed names in that order first, then every public method of the Commands object regardless
     * of name. A null return means no method had a usable shape or every call threw.
     */
    private static Integer tryCommandsMethods(Object commands, Object source, String command)
    {
        String[] names = new String[]
        {
            "performPrefixedCommand",
            "m_242674_",
            "performCommand",
            "m_82117_"
        };

        for (String wantedName : names)
        {
            for (Method method : commands.getClass().getMethods())
            {
                if (!method.getName().equals(wantedName))
                {
                    continue;
                }

                Integer result = invokeCommandMethod(commands, method, source, command);

                if (result != null)
                {
                    return result;
                }
            }
        }

        for (Method method : commands.getClass().getMethods())
        {
            Integer result = invokeCommandMethod(commands, method, source, command);

            if (result != null)
            {
                return result;
            }
        }

        return null;
    }

    /**
     * Calls one candidate method if its shape is (source, String) or (a type whose name contains
     * ParseResults, String). It returns the count, 1 for a non-number result, or null when the
     * shape does not fit or the call throws.
     */
    private static Integer invokeCommandMethod(Object commands, Method method, Object source, String command)
    {
        try
        {
            Class<?>[] types = method.getParameterTypes();

            if (types.length != 2)
            {
                return null;
            }

            if (types[1] != String.class)
            {
                return null;
            }

            method.setAccessible(true);

            if (types[0].isInstance(source))
            {
                Object result = method.invoke(commands, source, command);

                if (result instanceof Number number)
                {
                    return number.intValue();
                }

                return 1;
            }

            // For this shape the command is first parsed with the dispatcher's two-argument
            // parse(String, source), and the parsed result is passed on together with the raw
            // command string.
            if (types[0].getName().contains("ParseResults"))
            {
                Object dispatcher = findDispatcher(commands);

                if (dispatcher == null)
                {
                    return null;
                }

                Object parseResults = null;

                for (Method parseMethod : dispatcher.getClass().getMethods())
                {
                    if (!parseMethod.getName().equals("parse"))
                    {
                        continue;
                    }

                    Class<?>[] parseTypes = parseMethod.getParameterTypes();

                    if (parseTypes.length == 2 && parseTypes[0] == String.class && parseTypes[1].isInstance(source))
                    {
                        parseResults = parseMethod.invoke(dispatcher, command, source);
                        break;
                    }
                }

                // Gives up if no parse overload matched or if its result is not the type this
                // method expects.
                if (parseResults == null || !types[0].isInstance(parseResults))
                {
                    return null;
                }

                Object result = method.invoke(commands, parseResults, command);

                if (result instanceof Number number)
                {
                    return number.intValue();
                }

                return 1;
            }

            return null;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Calls the first zero-argument public method whose return type name contains
     * CommandDispatcher and that returns non-null. The order of getMethods is not specified, so
     * when several such methods exist the one chosen can vary.
     */
    private static Object findDispatcher(Object commands)
    {
        try
        {
            for (Method method : commands.getClass().getMethods())
            {
                if (method.getParameterCount() != 0)
                {
                    continue;
                }

                Class<?> returnType = method.getReturnType();

                if (returnType.getName().contains("CommandDispatcher"))
                {
                    method.setAccessible(true);
                    Object dispatcher = method.invoke(commands);

                    if (dispatcher != null)
                    {
                        return dispatcher;
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        return null;
    }

    /**
     * Gives the item without commands. The id becomes a ResourceLocation through its one-String
     * constructor and is looked up in the Forge item registry. The item is wrapped in a stack of 1
     * using an (Item-compatible, int) constructor, then added to the player or, failing that, the
     * player's inventory. Returns false when the item or a suitable constructor is not found;
     * failed class or field lookups throw to grant.
     */
    private static boolean directGive(Object player, String itemId) throws Exception
    {
        Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
        Object location = resourceLocationClass.getConstructor(String.class).newInstance(itemId);

        Class<?> registriesClass = Class.forName("net.minecraftforge.registries.ForgeRegistries");
        Object itemRegistry = registriesClass.getField("ITEMS").get(null);

        Class<?> itemClass = Class.forName("net.minecraft.world.item.Item");
        Object item = null;

        // Takes the first Item from any one-argument registry method that accepts the location.
        for (Method method : itemRegistry.getClass().getMethods())
        {
            if (method.getParameterCount() != 1)
            {
                continue;
            }

            if (!method.getParameterTypes()[0].isInstance(location))
            {
                continue;
            }

            Object value = method.invoke(itemRegistry, location);

            // Requiring an Item instance skips matching methods whose result is something else,
            // including null results.
            if (itemClass.isInstance(value))
            {
                item = value;
                break;
            }
        }

        if (item == null)
        {
            return false;
        }

        Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
        Object stack = null;

        for (Constructor<?> constructor : stackClass.getConstructors())
        {
            Class<?>[] types = constructor.getParameterTypes();

            if (types.length == 2 && types[0].isAssignableFrom(item.getClass()) && types[1] == int.class)
            {
                stack = constructor.newInstance(item, 1);
                break;
            }
        }

        if (stack == null)
        {
            return false;
        }

        // The player is tried first; the inventory is tried only if no add method on the player
        // took the stack, or one returned false.
        if (tryAddStack(player, stack))
        {
            return true;
        }

        Object inventory = callNoArg(player, "getInventory", "m_150109_");

        if (inventory != null && tryAddStack(inventory, stack))
        {
            return true;
        }

        return false;
    }

    /**
     * Calls the first public one-argument method named addItem, add, m_36356_ or m_36054_ that
     * accepts the stack. A Boolean result is returned as it is, any other result counts as
     * success, and a candidate that throws moves the search on to the next one.
     */
    private static boolean tryAddStack(Object target, Object stack)
    {
        for (Method method : target.getClass().getMethods())
        {
            if (method.getParameterCount() != 1)
            {
                continue;
            }

            if (!method.getParameterTypes()[0].isInstance(stack))
            {
                continue;
            }

            String name = method.getName();

            if (!name.equals("addItem")
                    && !name.equals("add")
                    && !name.equals("m_36356_")
                    && !name.equals("m_36054_"))
            {
                continue;
            }

            try
            {
                method.setAccessible(true);
                Object result = method.invoke(target, stack);

                if (result instanceof Boolean bool)
                {
                    return bool;
                }

                return true;
            }
            catch (Throwable ignored)
            {
            }
        }

        return false;
    }

    /**
     * Calls the first name that resolves to a public no-argument method and returns its result, or
     * null if the target is null or no name matches. The second pass repeats the search by name
     * over getMethods; exceptions thrown while invoking propagate to the caller.
     */
    private static Object callNoArg(Object target, String... names) throws Exception
    {
        if (target == null)
        {
            return null;
        }

        for (String name : names)
        {
            try
            {
                Method method = target.getClass().getMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            }
            catch (NoSuchMethodException ignored)
            {
            }
        }

        for (String name : names)
        {
            for (Method method : target.getClass().getMethods())
            {
                if (method.getName().equals(name) && method.getParameterCount() == 0)
                {
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            }
        }

        return null;
    }

    /**
     * Invokes the first method, taking names in the given order, whose parameter count equals
     * args.length, and passes args as they are. A candidate that throws, for example on an
     * argument type mismatch, is skipped, and null is returned when none succeed.
     */
    private static Object callAny(Object target, String[] names, Object[] args) throws Exception
    {
        for (String name : names)
        {
            for (Method method : target.getClass().getMethods())
            {
                if (!method.getName().equals(name))
                {
                    continue;
                }

                if (method.getParameterCount() != args.length)
                {
                    continue;
                }

                try
                {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
                catch (Throwable ignored)
                {
                }
            }
        }

        return null;
    }
}
