/*
 * Pushes another player's level, custom title and title flag to a client. encode and decode use
 * the same field order: UUID, level, title, flag. handle, queued onto the client game thread,
 * finds the player by UUID, copies the three values into its level capability, optionally logs the
 * change, then refreshes that player's display name.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncOtherPlayerLevelPacket {
    private final UUID playerId;
    private final int level;
    private final String customTitle;
    private final boolean customTitleEnabled;

    public SyncOtherPlayerLevelPacket(UUID playerId, int level, String customTitle, boolean customTitleEnabled) {
        this.playerId = playerId;
        this.level = level;
        this.customTitle = customTitle;
        this.customTitleEnabled = customTitleEnabled;
    }

    public static void encode(SyncOtherPlayerLevelPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeInt(msg.level);
        // The limit of 64 passed here is also passed to the read in decode. Changing one without
        // the other makes the two sides disagree.
        buf.m_130072_(msg.customTitle, 64);
        buf.writeBoolean(msg.customTitleEnabled);
    }

    public static SyncOtherPlayerLevelPacket decode(FriendlyByteBuf buf) {
        return new SyncOtherPlayerLevelPacket(buf.m_130259_(), buf.readInt(), buf.m_130136_(64), buf.readBoolean());
    }

    public static void handle(SyncOtherPlayerLevelPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // With no world reference there is nothing to search, so the update is dropped.
            if (mc.f_91073_ == null) return;

            Player target = mc.f_91073_.m_46003_(msg.playerId);
            // A player who is not present in this client's world is skipped without error.
            if (target != null) {
                target.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(cap -> {
                    cap.setLevel(msg.level);
                    cap.setCustomTitle(msg.customTitle);
                    cap.setCustomTitleEnabled(msg.customTitleEnabled);
                    // The debug line goes to standard output only when the config flag is on.
                    if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                        System.out.println("[LevelingRank] Cliente actualizó nivel/rango remoto: " + target.m_7755_().getString() + " -> " + msg.level);
                    }
                });

                // This runs after the capability update and outside ifPresent, so the display name
                // is refreshed even when the capability is absent.
                target.refreshDisplayName();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
