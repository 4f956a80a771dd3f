// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket): not the game's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's data for the client; the stand-in's client reads block entities from the server, so it carries nothing. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return new ClientboundBlockEntityDataPacket(); }
}
