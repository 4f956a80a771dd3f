/*
 * Sends the player's daily quest state from server to client: target, required count, progress, XP
 * reward, and an item reward count and name. encode and decode must keep the same field order. The
 * client handler runs through enqueueWork, optionally echoes the values to chat, and then always
 * hands them to DailyQuestOverlay.setQuest.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.client.quest.DailyQuestOverlay;
import com.talvevio.levelingrank.config.LevelingRankConfig;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/**
 * Paquete S2C para sincronizar la quest diaria y renderizar el overlay en cliente.
 * Incluye un item de recompensa (rewardItemName, rewardItemCount).
 */
public class SyncDailyQuestS2CPacket {

    /**
     * When false, the other fields are still encoded and passed to the overlay unchanged.
     */
    private final boolean hasQuest;
    private final String targetName;
    private final int required;         // meta total
    private final int progress;         // progreso mostrado
    private final int rewardXp;         // XP de recompensa
    private final int rewardItemCount;  // cantidad de items de recompensa
    private final Component rewardItemName; // nombre del item de recompensa

    public SyncDailyQuestS2CPacket(boolean hasQuest,
                                   String targetName,
                                   int required,
                                   int progress,
                                   int rewardXp,
                                   int rewardItemCount,
                                   Component rewardItemName) {
        this.hasQuest = hasQuest;
        this.targetName = targetName;
        this.required = required;
        this.progress = progress;
        this.rewardXp = rewardXp;
        this.rewardItemCount = rewardItemCount;
        this.rewardItemName = rewardItemName;
    }

    /* ===== Codec ===== */

    public static void encode(SyncDailyQuestS2CPacket msg, FriendlyByteBuf buf) {
        // Field order here is the wire format: one boolean, the target string, four ints in the
        // order required, progress, rewardXp, rewardItemCount, then the item name component.
        buf.writeBoolean(msg.hasQuest);
        buf.m_130070_(msg.targetName);
        buf.m_130130_(msg.required);
        buf.m_130130_(msg.progress);
        buf.m_130130_(msg.rewardXp);
        buf.m_130130_(msg.rewardItemCount);
        buf.m_130083_(msg.rewardItemName);
    }

    public static SyncDailyQuestS2CPacket decode(FriendlyByteBuf buf) {
        // Reads back in exactly the encode order; swapping any two int reads would silently
        // exchange their values, since all four share one type.
        boolean hasQ = buf.readBoolean();
        String target = buf.m_130277_();
        int required = buf.m_130242_();
        int progress = buf.m_130242_();
        int xp = buf.m_130242_();
        int itemCount = buf.m_130242_();
        Component item = buf.m_130238_();
        return new SyncDailyQuestS2CPacket(hasQ, target, required, progress, xp, itemCount, item);
    }

    /* ===== Handler en CLIENTE ===== */

    public static void handle(SyncDailyQuestS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This class uses client-only Minecraft and overlay classes, and its messageBuilder
            // registration fixes its direction to PLAY_TO_CLIENT.
            Minecraft mc = Minecraft.m_91087_();

            // Debug en el chat si está activo
            if (mc.f_91074_ != null && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                // Appears only when a local player exists and debug logs are on; the overlay
                // update below runs either way.
                mc.f_91074_.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] S2C quest: hasQuest=" + msg.hasQuest +
                                " target=" + msg.targetName +
                                " req=" + msg.required +
                                " prog=" + msg.progress +
                                " xp=" + msg.rewardXp +
                                " reward=" + msg.rewardItemCount + "x " + msg.rewardItemName.getString()
                ));
            }

            // Pasa los datos al overlay
            DailyQuestOverlay.setQuest(
                    msg.hasQuest,
                    msg.targetName,
                    msg.required,
                    msg.progress,
                    msg.rewardXp,
                    msg.rewardItemCount,
                    msg.rewardItemName
            );
        });
        // Marks the packet handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
