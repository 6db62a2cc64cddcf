package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs a typed line and lists
 * the suggestions for a partly typed one. Words are split on single spaces; a node whose
 * requirement fails for the source is invisible; literals are tried before arguments.
 */
public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Brigadier's register returns the built LiteralCommandNode; here it returns nothing, and the
     * builder itself is the tree node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.isEmpty() ? List.of() : List.of(input.split(" ", -1)), source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last word of input, after the words before it. */
    public List<String> suggest(String input, S source) {
        // Brigadier has no suggest(String, S); it gives suggestions through
        // getCompletionSuggestions on a ParseResults, as a future.
        int split = input.lastIndexOf(' ');
        Map<String, Object> arguments = new HashMap<>();
        List<String> suggestions = new ArrayList<>();
        try {
            ArgumentBuilder<S, ?> node = walk(split < 0 ? List.of() : List.of(input.substring(0, split).split(" ", -1)), source, arguments);
            if (node == null) {
                return suggestions;
            }
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : visibleChildren(node, source)) {
                suggestions.addAll(child.listSuggestions(context, new SuggestionsBuilder(input.substring(split + 1))).join().getList());
            }
        } catch (CommandSyntaxException exception) {
            // A bad word before the last one leaves nothing to suggest.
        }
        return suggestions;
    }

    /**
     * The first visible child, literals first then in the order added, whose parse accepts the
     * word wins; Brigadier parses every relevant argument and keeps the best result.
     */
    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            for (ArgumentBuilder<S, ?> child : visibleChildren(node, source)) {
                try {
                    if (child.parse(word, arguments)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException exception) {
                    failure = exception;
                }
            }
            if (next == null && failure != null) {
                throw failure;
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    private List<ArgumentBuilder<S, ?>> visibleChildren(ArgumentBuilder<S, ?> node, S source) {
        return node.getArguments().stream()
                .filter(child -> child.getRequirement().test(source))
                .sorted(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)))
                .toList();
    }
}
