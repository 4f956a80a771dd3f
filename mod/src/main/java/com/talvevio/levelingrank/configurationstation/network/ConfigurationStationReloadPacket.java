/*
 * Carries no data: encode writes nothing and decode builds a fresh instance, so receiving the
 * message is itself the signal.
 */
package com.talvevio.levelingrank.configurationstation.network;

import com.talvevio.levelingrank.handler.RestrictionTooltipHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client, no payload: after a station save the client rereads the restrictions the
 * tooltips show.
 */
public class ConfigurationStationReloadPacket {

    public static void encode(ConfigurationStationReloadPacket packet, FriendlyByteBuf buf) {
    }

    public static ConfigurationStationReloadPacket decode(FriendlyByteBuf buf) {
        return new ConfigurationStationReloadPacket();
    }

    public static void handle(ConfigurationStationReloadPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The reload is queued onto the main thread instead of running on the network thread.
        ctx.get().enqueueWork(RestrictionTooltipHandler::reloadTooltips);
        // Marked handled once the work is queued, before the reload has run.
        ctx.get().setPacketHandled(true);
    }
}
