// Stand-in for Brigadier's LiteralArgumentBuilder: a literal word with its command and child words.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Only a source that passes the requirement may use this word; a merged node keeps the first one's. */
    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> argument) {
        merge(children, argument);
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Map<String, LiteralArgumentBuilder<S>> getChildren() {
        return children;
    }

    /** Adds node under its word; a word already there takes its command and children, as Brigadier merges nodes. */
    public static <S> LiteralArgumentBuilder<S> merge(Map<String, LiteralArgumentBuilder<S>> into, LiteralArgumentBuilder<S> node) {
        LiteralArgumentBuilder<S> existing = into.putIfAbsent(node.literal, node);
        if (existing == null || existing == node) return node;
        if (node.command != null) existing.command = node.command;
        for (LiteralArgumentBuilder<S> child : node.children.values()) merge(existing.children, child);
        return existing;
    }
}
