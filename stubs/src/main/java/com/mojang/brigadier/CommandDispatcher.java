// Stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher): not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType SEPARATOR = new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree word by word: a literal child named like the next word wins, else the argument children are tried. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>(List.of(root));
        List<Integer> starts = new ArrayList<>(List.of(0));
        CommandSyntaxException error = null;
        CommandNode<S> node = root;
        while (true) {
            int start = reader.getCursor();
            int end = command.indexOf(' ', start);
            CommandNode<S> next = null;
            error = null;
            // The first usable child that parses is taken, while Brigadier tries every relevant
            // child and prefers a result that read all the input.
            for (CommandNode<S> child : node.getRelevantNodes(command.substring(start, end < 0 ? command.length() : end))) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') throw SEPARATOR.createWithContext(reader);
                    if (value != null) arguments.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    // Only the latest failure survives here, while Brigadier keeps one for each
                    // failed node.
                    error = e;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                break;
            }
            node = next;
            nodes.add(next);
            starts.add(start);
            if (!reader.canRead(2)) break;
            reader.skip();
        }
        return new ParseResults<>(new CommandContext<>(source, arguments), reader, nodes, starts, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the last matched node; leftover input, a failed argument or a node without command fail. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            // Any kept failure is rethrown here, while Brigadier rethrows one only when exactly
            // one node failed and otherwise throws the generic error.
            if (parse.error != null) throw parse.error;
            throw (parse.nodes.size() == 1 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        Command<S> command = parse.nodes.get(parse.nodes.size() - 1).getCommand();
        if (command == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return command.run(parse.getContext());
    }

    /** Suggestions for the word at the end of the parsed input, from the usable children of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int cursor = parse.getReader().getCursor(), last = parse.nodes.size() - 1;
        CommandNode<S> parent = parse.nodes.get(last);
        int start = cursor;
        if (cursor == input.length() && last > 0 && !input.endsWith(" ")) {
            parent = parse.nodes.get(last - 1);
            start = parse.starts.get(last);
        } else if (cursor < input.length() && input.charAt(cursor) == ' ') {
            start = cursor + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        if (input.indexOf(' ', start) >= 0) return builder.buildFuture();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getContext().getSource())) continue;
            try {
                child.listSuggestions(parse.getContext(), builder);
            } catch (CommandSyntaxException ignored) {
            }
        }
        return builder.buildFuture();
    }
}
