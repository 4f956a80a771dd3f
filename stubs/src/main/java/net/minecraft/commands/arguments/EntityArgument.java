// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.arguments.EntityArgument): not the game's code.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Only player(): the argument is a player name (no selectors), looked up when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        for (ServerPlayer player : context.getSource().m_81377_().m_6846_().m_11314_()) {
            if (player.m_7755_().getString().equalsIgnoreCase(playerName)) return player;
        }
        throw new SimpleCommandExceptionType(Component.m_237113_("No player was found")).create();
    }

    @Override
    public String parse(StringReader reader) {
        // Reads any text up to a space; the game's parser also takes selectors such as @p and
        // UUIDs.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggests names only, unlike the game, which also offers selectors.
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                String playerName = player.m_7755_().getString();
                if (playerName.toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(playerName);
            }
        }
        return builder.buildFuture();
    }
}
