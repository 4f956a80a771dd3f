/*
 * Carries a configuration-station action from client to server. The client builds a packet with
 * the station position, an action and a difficulty name, and encode writes those three fields in
 * that order. On the server, decode reads them back, and handle queues work on the server thread
 * that passes them to ConfigurationStationConfigService.handleAction for the sending player.
 */
package com.talvevio.levelingrank.configurationstation.network;

import com.talvevio.levelingrank.configurationstation.data.ConfigurationStationAction;
import com.talvevio.levelingrank.configurationstation.service.ConfigurationStationConfigService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ConfigurationStationActionPacket {

    private final BlockPos pos;
    private final ConfigurationStationAction action;
    /**
     * Never null: the three-argument constructor turns null into "", and the two-argument one
     * passes "" itself, so encode can always write a string.
     */
    private final String difficultyName;

    public ConfigurationStationActionPacket(BlockPos pos, ConfigurationStationAction action) {
        this(pos, action, "");
    }

    public ConfigurationStationActionPacket(BlockPos pos, ConfigurationStationAction action, String difficultyName) {
        this.pos = pos;
        this.action = action;
        this.difficultyName = difficultyName == null ? "" : difficultyName;
    }

    /**
     * The field order here must match decode exactly, or the receiving side misreads the buffer.
     */
    public static void encode(ConfigurationStationActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.m_130068_(packet.action);
        buf.m_130070_(packet.difficultyName);
    }

    public static ConfigurationStationActionPacket decode(FriendlyByteBuf buf) {
        return new ConfigurationStationActionPacket(
                buf.m_130135_(),
                buf.m_130066_(ConfigurationStationAction.class),
                buf.m_130277_()
        );
    }

    public static void handle(ConfigurationStationActionPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sending player there is no level or open menu to check against, so the
            // action is dropped.
            if (player == null) {
                return;
            }
            ServerLevel level = player.m_284548_();
            ConfigurationStationConfigService.handleAction(level, player, packet.pos, packet.action, packet.difficultyName);
        });
        // Marked handled at once, even though the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
