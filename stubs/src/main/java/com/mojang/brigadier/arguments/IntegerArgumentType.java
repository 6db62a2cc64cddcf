package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's IntegerArgumentType: a whole number no lower than its minimum.
 */
public final class IntegerArgumentType {
    private IntegerArgumentType() {
    }

    public static ArgumentType<Integer> integer(int minimum) {
        return word -> {
            int value;
            try {
                // Integer.parseInt takes a leading plus, so "+5" gives 5 here, while Brigadier's
                // reader stops at the plus and rejects it.
                value = Integer.parseInt(word);
            } catch (NumberFormatException exception) {
                throw new CommandSyntaxException("Invalid integer '" + word + "'");
            }
            if (value < minimum) {
                throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
            }
            return value;
        };
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
