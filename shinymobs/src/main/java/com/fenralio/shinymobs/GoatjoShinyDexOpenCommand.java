package com.fenralio.shinymobs;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

public final class GoatjoShinyDexOpenCommand implements Command<Object> {
    @Override
    public int run(CommandContext<Object> context) {
        // The cast to Object selects the Object overload, which hands the context on to the CommandContext one.
        return GoatjoShinyDexCommandBridge.runDexCommand((Object) context);
    }
}
