// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer): not the game's code.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The client's own player: its messages go to the Gui; closing a menu closes it on the server too. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }

    @Override
    public void m_213846_(Component message) { Minecraft.m_91087_().f_91065_.standInMessages.add(message.getString()); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) Minecraft.m_91087_().f_91065_.m_93063_(message, false);
        else m_213846_(message);
    }

    /** closeContainer: the server's menu of the same id is closed, then the client's (and the screen). */
    @Override
    public void m_6915_() {
        ServerPlayer server = standin.ClientSync.serverPlayer();
        if (server != null && server.f_36096_ != server.f_36095_ && server.f_36096_.f_38840_ == f_36096_.f_38840_) server.m_6915_();
        clientSideCloseContainer();
    }

    /** clientSideCloseContainer: back to the inventory menu, and no screen. */
    public void clientSideCloseContainer() {
        super.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }
}
