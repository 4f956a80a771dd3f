/*
 * Server-to-client message carrying a player's total points, current and unlocked difficulty,
 * mission entity id and kill count. encode and decode keep one field order. handle queues its work
 * on the client thread, where that work checks mc.f_91074_.
 */
package com.talvevio.levelingrank.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncDifficultyDataS2C {
    private final int totalXPoints;
    private final int currentDifficulty;
    private final int unlockedDifficulty;
    private final String activeMissionEntity;
    private final int activeKillCount;

    public SyncDifficultyDataS2C(int points, int current, int unlocked, String missionEntity, int killCount) {
        this.totalXPoints = points;
        this.currentDifficulty = current;
        this.unlockedDifficulty = unlocked;
        // Null becomes an empty string so encode always has a string to write. As a result, the
        // receiver gets an empty id for both null and empty input.
        this.activeMissionEntity = missionEntity == null ? "" : missionEntity;
        this.activeKillCount = killCount;
    }

    public static void encode(SyncDifficultyDataS2C msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.totalXPoints);
        buf.writeInt(msg.currentDifficulty);
        buf.writeInt(msg.unlockedDifficulty);
        buf.m_130070_(msg.activeMissionEntity);
        buf.writeInt(msg.activeKillCount);
    }

    public static SyncDifficultyDataS2C decode(FriendlyByteBuf buf) {
        return new SyncDifficultyDataS2C(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_(),
                buf.readInt()
        );
    }

    public static void handle(SyncDifficultyDataS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
            }
        });
        // The message is marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
