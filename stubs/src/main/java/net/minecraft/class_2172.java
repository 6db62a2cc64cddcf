package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for Minecraft's CommandSource helpers.
 */
public interface class_2172 {
    /** suggestMatching: the candidates that start with what is typed, ignoring case */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
