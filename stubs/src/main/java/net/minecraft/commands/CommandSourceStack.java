// Stand-in for Minecraft 1.20.1 (net.minecraft.commands.CommandSourceStack): not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A source without entity is the server console: its replies go to standard output. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    /** Stand-in constructor. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    @Nullable
    public Entity m_81373_() { return entity; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here")).create();
    }

    public MinecraftServer m_81377_() { return server; }

    public ServerLevel m_81372_() { return level; }

    /** To the source; with allowLogging also to every other player with permission level 2, as "[Name: message]". */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        tell(text);
        if (!allowLogging) return;
        Component name = entity != null ? entity.m_5446_() : Component.m_237113_("Server");
        // Unlike the game, the sendCommandFeedback and logAdminCommands gamerules are not read,
        // the console gets no copy, and the line is gray but not italic.
        for (ServerPlayer op : server.m_6846_().m_11314_()) {
            if (op != entity && op.standInPermissionLevel >= 2) {
                op.m_213846_(Component.m_237113_("[").m_7220_(name).m_7220_(Component.m_237113_(": ")).m_7220_(text)
                        .m_7220_(Component.m_237113_("]")).m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    public void m_81352_(Component message) {
        tell(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * Replies to the console go to standard output here, not the server log.
     */
    private void tell(Component text) {
        if (entity instanceof ServerPlayer player) player.m_213846_(text);
        else if (entity == null) System.out.println(text.getString());
    }
}
