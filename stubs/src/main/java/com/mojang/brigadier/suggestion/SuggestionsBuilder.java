// Stand-in for Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder): not Mojang's code.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    /**
     * Lowercases in the default locale, while Brigadier uses Locale.ROOT.
     */
    public String getRemainingLowerCase() { return remaining.toLowerCase(); }

    /** Text equal to what is already typed is no suggestion. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining) && !result.contains(text)) result.add(text);
        return this;
    }

    /**
     * Keeps the order items were added in, while Brigadier sorts them ignoring case.
     */
    public Suggestions build() { return new Suggestions(result); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
