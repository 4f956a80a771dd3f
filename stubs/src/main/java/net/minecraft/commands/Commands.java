// Stand-in for Minecraft 1.20.1 with Forge (net.minecraft.commands.Commands): not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** Holds no vanilla command: only what mods register through RegisterCommandsEvent. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Stand-in constructor: posts RegisterCommandsEvent, as Forge does when the commands are built. */
    public Commands() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** Runs a typed line; a failure goes to the source in red, with the input up to the error and "<--[HERE]". */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(e.getRawMessage() instanceof Component c ? c : Component.m_237113_(e.getRawMessage().getString()));
            String input = e.getInput();
            if (input != null && e.getCursor() >= 0) {
                int at = Math.min(input.length(), e.getCursor());
                MutableComponent line = Component.m_237113_((at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at)).m_130940_(ChatFormatting.GRAY);
                if (at < input.length()) line.m_7220_(Component.m_237113_(input.substring(at)).m_130940_(ChatFormatting.RED));
                source.m_81352_(line.m_7220_(Component.m_237113_("<--[HERE]").m_130940_(ChatFormatting.RED)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
