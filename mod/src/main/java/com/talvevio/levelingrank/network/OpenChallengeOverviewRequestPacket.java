/*
 * Client-to-server request with no payload: encode writes nothing and decode only builds a new
 * instance. On the receiving side, handle queues work that reads the sender and, if there is one,
 * passes it to ChallengeOverviewService.openOverview; the packet is marked handled whether or not
 * a sender exists.
 */
package com.talvevio.levelingrank.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server, no payload: the client asks for the challenge overview, which the server
 * builds and sends back.
 */
public class OpenChallengeOverviewRequestPacket {

    public static void encode(OpenChallengeOverviewRequestPacket packet, FriendlyByteBuf buf) {
    }

    public static OpenChallengeOverviewRequestPacket decode(FriendlyByteBuf buf) {
        return new OpenChallengeOverviewRequestPacket();
    }

    public static void handle(OpenChallengeOverviewRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ChallengeOverviewService.openOverview(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
