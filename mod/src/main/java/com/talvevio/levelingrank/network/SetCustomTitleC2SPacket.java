/*
 * Carries a custom title and an on/off flag from client to server. The server handler cleans the
 * title and stores both values in the sender's level capability. It then resends the data to the
 * sender and to clients tracking them, and finally refreshes the sender's display name.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetCustomTitleC2SPacket {
    private final String title;
    private final boolean enabled;

    public SetCustomTitleC2SPacket(String title, boolean enabled) {
        this.title = title;
        this.enabled = enabled;
    }

    public SetCustomTitleC2SPacket(FriendlyByteBuf buf) {
        // Read with the same 64 limit that toBytes writes with, so field order and limit must
        // match on both sides.
        this.title = buf.m_130136_(64);
        this.enabled = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130072_(title, 64);
        buf.writeBoolean(enabled);
    }

    public static void handle(SetCustomTitleC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // A null title becomes empty; otherwise surrounding spaces are removed and anything
            // past 64 characters is cut, so "  Hero  " is stored as "Hero".
            String clean = msg.title == null ? "" : msg.title.trim();
            if (clean.length() > 64) clean = clean.substring(0, 64);

            Optional<ILevelData> optCap = sender.getCapability(LevelDataProvider.LEVEL_CAPABILITY).resolve();
            if (optCap.isPresent()) {
                ILevelData data = optCap.get();
                data.setCustomTitle(clean);
                data.setCustomTitleEnabled(msg.enabled);
                ModNetworkHandler.syncLevelData(sender, data);
                ModNetworkHandler.syncPlayerLevelToOthers(sender, data.getLevel());
                sender.refreshDisplayName();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
