// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** Menu clicks of the client, handled at once by the server player's open menu (when its container id matches). */
public class MultiPlayerGameMode {
    private static AbstractContainerMenu serverMenu(int containerId) {
        ServerPlayer player = standin.ClientSync.serverPlayer();
        return player != null && player.f_36096_.f_38840_ == containerId ? player.f_36096_ : null;
    }

    /** handleInventoryButtonClick: the server menu's clickMenuButton, then its changes go to the client. */
    public void m_105208_(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverMenu(containerId);
        ServerPlayer player = standin.ClientSync.serverPlayer();
        if (menu != null && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) menu.m_38946_();
    }

    /** handleInventoryMouseClick: the server menu's slot click, then its changes go to the client. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu == null) return;
        menu.m_150399_(slotId, button, type, standin.ClientSync.serverPlayer());
        menu.m_38946_();
    }
}
