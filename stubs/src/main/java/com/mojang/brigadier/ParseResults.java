// Stand-in for Brigadier (com.mojang.brigadier.ParseResults): not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    final List<CommandNode<S>> nodes; // matched path, root first
    final List<Integer> starts;       // input position where each matched node began
    final CommandSyntaxException error; // why the next node did not parse, if one failed

    ParseResults(CommandContext<S> context, StringReader reader, List<CommandNode<S>> nodes, List<Integer> starts, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.nodes = nodes;
        this.starts = starts;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
}
