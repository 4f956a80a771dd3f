// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket): not the game's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A tab-list update; the stand-in has no tab list, so broadcasting it does nothing. */
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {}

    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }
}
