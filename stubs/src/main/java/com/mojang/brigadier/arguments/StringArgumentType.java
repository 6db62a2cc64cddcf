package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's StringArgumentType, the single-word kind: letters, digits and _-.+
 */
public final class StringArgumentType {
    private StringArgumentType() {
    }

    public static ArgumentType<String> word() {
        return word -> {
            // Brigadier reads up to the first other character instead of rejecting the word.
            if (!word.matches("[0-9A-Za-z_\\-.+]+")) {
                throw new CommandSyntaxException("Invalid word '" + word + "'");
            }
            return word;
        };
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
