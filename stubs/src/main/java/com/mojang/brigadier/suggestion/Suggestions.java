// Stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions): not Mojang's code.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Stand-in shape: only the suggested texts. */
public class Suggestions {
    private final List<String> texts;

    public Suggestions(List<String> texts) { this.texts = List.copyOf(texts); }

    public List<String> getTexts() { return texts; }
}
