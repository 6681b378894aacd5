// Stand-in for Brigadier's CommandDispatcher: a tree of literal commands, merged on registration.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        return LiteralArgumentBuilder.merge(roots, command);
    }

    /** Runs the command that the words of input name, skipping words the source may not use; throws IllegalArgumentException, as Brigadier's syntax error, when none does. */
    public int execute(String input, S source) {
        String[] words = input.trim().split(" +");
        Map<String, LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : words) {
            LiteralArgumentBuilder<S> next = children.get(word);
            if (next == null || !next.getRequirement().test(source)) {
                throw new IllegalArgumentException((node == null ? "Unknown command" : "Incorrect argument for command") + " at: " + word + "<--[HERE]");
            }
            node = next;
            children = next.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
