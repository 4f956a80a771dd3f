// Stand-in for Brigadier (com.mojang.brigadier.tree.LiteralCommandNode): not Mojang's code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public Object parse(StringReader reader) {
        // Skips the literal's length unchecked; Brigadier's node throws when the input does not
        // match.
        reader.setCursor(reader.getCursor() + getName().length());
        return null;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(getName());
    }
}
