/*
 * Replaces the client's copy of the level capability with the server's values: level, XP, custom
 * title and its flag, and the full list of claimed reward levels. The handler also works out how
 * much XP was gained across any level-ups and reports it to ClientXPHud. It skips that report on
 * the first sync after a new client player object appears, which lastFilledPlayer detects.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.client.hud.ClientXPHud;
import com.talvevio.levelingrank.client.hud.LevelingRankHudOverlay;
import com.talvevio.levelingrank.config.LevelingRankConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class SyncLevelDataS2CPacket {
    private final int level;
    private final int xp;
    private final String customTitle;
    private final boolean customTitleEnabled;
    private final List<Integer> claimedRewards;
    /** The client player whose copy the last sync filled; a new one (login, respawn, dimension change) starts at level 1. */
    private static Object lastFilledPlayer;

    public SyncLevelDataS2CPacket(int level, int xp, String customTitle, boolean customTitleEnabled, List<Integer> claimedRewards) {
        this.level = level;
        this.xp = xp;
        this.customTitle = customTitle;
        this.customTitleEnabled = customTitleEnabled;
        this.claimedRewards = claimedRewards;
    }

    public static void encode(SyncLevelDataS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.level);
        buf.m_130130_(msg.xp);
        buf.m_130072_(msg.customTitle, 64);
        buf.writeBoolean(msg.customTitleEnabled);
        // The list is sent as a count followed by that many ints; decode uses the count to size
        // and fill its list.
        buf.m_130130_(msg.claimedRewards.size());
        for (int lv : msg.claimedRewards) {
            buf.m_130130_(lv);
        }
    }

    public static SyncLevelDataS2CPacket decode(FriendlyByteBuf buf) {
        int level = buf.m_130242_();
        int xp = buf.m_130242_();
        // Uses the same 64 limit as the encoder and as SetCustomTitleC2SPacket.
        String title = buf.m_130136_(64);
        boolean enabled = buf.readBoolean();
        int size = buf.m_130242_();
        List<Integer> claimed = new ArrayList<>(size);
        for (int i = 0; i < size; i++) claimed.add(buf.m_130242_());
        return new SyncLevelDataS2CPacket(level, xp, title, enabled, claimed);
    }

    public static void handle(SyncLevelDataS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            mc.f_91074_.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                int oldXP = data.getXP();
                int oldLevel = data.getLevel();
                // A gain that crosses levels also counts the cost of each level crossed.
                int gained = msg.xp - oldXP;
                // Example with made-up costs: old level 3 at 80 XP, new level 5 at 20 XP, and
                // getXPForNextLevel giving 100 at level 3 and 150 at level 4, so gained = 20 - 80
                // + 100 + 150 = 190. When the new level is not higher, the loop is skipped and
                // gained is just the XP difference, which can be negative.
                for (int lv = oldLevel; lv < msg.level; lv++) { data.setLevel(lv); gained += data.getXPForNextLevel(); }

                // The loop leaves the level at the last one crossed, so the final level is set
                // after it.
                data.setLevel(msg.level);
                data.setXP(msg.xp);
                data.setCustomTitle(msg.customTitle);
                data.setCustomTitleEnabled(msg.customTitleEnabled);

                // Cleared before refilling, so levels the server no longer lists drop out instead
                // of merging.
                data.clearClaimedRewardLevels();
                for (int lv : msg.claimedRewards) data.addClaimedRewardLevel(lv);

                // The sync that fills a new player's copy is no gain.
                if (lastFilledPlayer == mc.f_91074_) ClientXPHud.onXPUpdated(oldXP + gained, oldXP);
                // Stored after the comparison so the next sync to this same player counts as a
                // gain.
                lastFilledPlayer = mc.f_91074_;
                LevelingRankHudOverlay.markSynced();

                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                    System.out.println("[LevelingRank] [DEBUG] SyncLevelDataS2CPacket - Cliente actualizado -> "
                            + "Level: " + msg.level
                            + " | XP: " + msg.xp
                            + " | Title: \"" + msg.customTitle + "\" enabled=" + msg.customTitleEnabled
                            + " (oldLevel=" + oldLevel + ", oldXP=" + oldXP + ")");
                }
            });

            // Sin pantalla abierta, vacía el mensaje de la barra de acción
            mc.execute(() -> {
                if (mc.f_91080_ == null) mc.f_91065_.m_93063_(Component.m_237119_(), false);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
