// Stand-in for the game's SharedSuggestionProvider, holding only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

/** Suggests the candidates that start with what was typed. */
public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            // Only a prefix of the whole candidate matches; the game also matches after separators
            // such as '_'.
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(java.util.stream.Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates.toList(), builder);
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> candidates, SuggestionsBuilder builder) {
        java.util.List<String> names = new java.util.ArrayList<>();
        candidates.forEach(id -> names.add(id.toString()));
        return suggest(names, builder);
    }
}
