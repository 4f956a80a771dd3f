/*
 * Carries a player's reply to the challenge overview from client to server: whether they accept,
 * and which difficulty they picked. encode and decode use the same field order, boolean then int.
 * handle runs on the server thread, ignores declines, and passes accepted choices to
 * ChallengeStartService.tryStartChallenge.
 */
package com.talvevio.levelingrank.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ChallengeDecisionPacket {
    private final boolean acceptChallenge;
    private final int selectedDifficulty;

    public ChallengeDecisionPacket(boolean acceptChallenge, int selectedDifficulty) {
        this.acceptChallenge = acceptChallenge;
        this.selectedDifficulty = selectedDifficulty;
    }

    public static void encode(ChallengeDecisionPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.acceptChallenge);
        buf.writeInt(packet.selectedDifficulty);
    }

    public static ChallengeDecisionPacket decode(FriendlyByteBuf buf) {
        return new ChallengeDecisionPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handle(ChallengeDecisionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work runs later on the main thread, so the sender is looked up there. A missing
        // sender or a decline ends it without any message, and the boolean returned by
        // tryStartChallenge is not used.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (!packet.acceptChallenge) {
                return;
            }
            ChallengeStartService.tryStartChallenge(player, packet.selectedDifficulty);
        });
        context.setPacketHandled(true);
    }
}
