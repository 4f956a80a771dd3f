/*
 * Owns the mod's single network channel and its message table. register assigns each packet class
 * a consecutive id along with its encode, decode and handle functions, and the static helpers
 * below route packets to one player, to everyone tracking a player, or to the server. The
 * full-sync helpers read the player's level capability and send SyncLevelDataS2CPacket, and other
 * handlers in this package call them after changing that data. register must run on both sides
 * before any packet is sent.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationActionPacket;
import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationReloadPacket;
import com.talvevio.levelingrank.entityconfigitem.network.EntityConfigItemSavePacket;
import com.talvevio.levelingrank.network.timer.ChallengeTimerPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworkHandler {
    /**
     * Sent as the channel version; both predicates accept a peer only when its version string
     * equals this one exactly, so changing it makes clients and servers holding the old value
     * refuse each other.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("levelingrank", "main"),
            () -> PROTOCOL,
            ver -> PROTOCOL.equals(ver),
            ver -> PROTOCOL.equals(ver)
    );
    /**
     * Discriminator counter shared by every registration. Ids follow call order, from 0 for
     * SyncLevelDataS2CPacket up to 14 for ChallengeTimerPacket, so both sides must register the
     * same classes in the same order, and adding a packet anywhere but the end shifts every later
     * id.
     */
    private static int id = 0;

    /** Registra todos los paquetes de red. */
    public static void register() {
        CHANNEL.registerMessage(id++, SyncLevelDataS2CPacket.class,
                SyncLevelDataS2CPacket::encode, SyncLevelDataS2CPacket::decode, SyncLevelDataS2CPacket::handle);

        CHANNEL.registerMessage(id++, SyncOtherPlayerLevelPacket.class,
                SyncOtherPlayerLevelPacket::encode, SyncOtherPlayerLevelPacket::decode, SyncOtherPlayerLevelPacket::handle);

        CHANNEL.registerMessage(id++, SyncMobLevelS2CPacket.class,
                SyncMobLevelS2CPacket::encode, SyncMobLevelS2CPacket::decode, SyncMobLevelS2CPacket::handle);

        CHANNEL.registerMessage(id++, SyncAllJsonConfigsS2CPacket.class,
                SyncAllJsonConfigsS2CPacket::encode, SyncAllJsonConfigsS2CPacket::decode,
                SyncAllJsonConfigsS2CPacket::handle);

        // Uses the instance toBytes method as encoder and the buffer constructor as decoder; the
        // instance handle method serves as the consumer taking the message and the context.
        CHANNEL.registerMessage(id++, ClaimLevelRewardC2SPacket.class,
                ClaimLevelRewardC2SPacket::toBytes, ClaimLevelRewardC2SPacket::new,
                ClaimLevelRewardC2SPacket::handle);

        CHANNEL.registerMessage(id++,
                com.talvevio.levelingrank.network.SetCustomTitleC2SPacket.class,
                com.talvevio.levelingrank.network.SetCustomTitleC2SPacket::toBytes,
                com.talvevio.levelingrank.network.SetCustomTitleC2SPacket::new,
                com.talvevio.levelingrank.network.SetCustomTitleC2SPacket::handle);

        /* Quest diaria S->C (encode/decode/handle en el paquete) */
        CHANNEL.messageBuilder(SyncDailyQuestS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDailyQuestS2CPacket::encode)
                .decoder(SyncDailyQuestS2CPacket::decode)
                .consumerMainThread(SyncDailyQuestS2CPacket::handle)
                .add();

        CHANNEL.registerMessage(id++, SyncDifficultyDataS2C.class,
                SyncDifficultyDataS2C::encode,
                SyncDifficultyDataS2C::decode,
                SyncDifficultyDataS2C::handle);
        CHANNEL.registerMessage(id++, ChallengeDecisionPacket.class,
                ChallengeDecisionPacket::encode,
                ChallengeDecisionPacket::decode,
                ChallengeDecisionPacket::handle);
        CHANNEL.registerMessage(id++, ConfigurationStationActionPacket.class,
                ConfigurationStationActionPacket::encode,
                ConfigurationStationActionPacket::decode,
                ConfigurationStationActionPacket::handle);
        CHANNEL.registerMessage(id++, ConfigurationStationReloadPacket.class,
                ConfigurationStationReloadPacket::encode,
                ConfigurationStationReloadPacket::decode,
                ConfigurationStationReloadPacket::handle);
        CHANNEL.registerMessage(id++, EntityConfigItemSavePacket.class,
                EntityConfigItemSavePacket::encode,
                EntityConfigItemSavePacket::decode,
                EntityConfigItemSavePacket::handle);
        CHANNEL.registerMessage(id++, OpenChallengeOverviewRequestPacket.class,
                OpenChallengeOverviewRequestPacket::encode,
                OpenChallengeOverviewRequestPacket::decode,
                OpenChallengeOverviewRequestPacket::handle);
        CHANNEL.registerMessage(id++, OpenChallengeOverviewPacket.class,
                OpenChallengeOverviewPacket::encode,
                OpenChallengeOverviewPacket::decode,
                OpenChallengeOverviewPacket::handle);
        CHANNEL.registerMessage(id++, ChallengeTimerPacket.class,
                ChallengeTimerPacket::encode,
                ChallengeTimerPacket::decode,
                ChallengeTimerPacket::handle);
    }

    /* ====== Helpers de envío ====== */

    /** Sincroniza TODA la capability (level, xp, título y niveles de recompensa reclamados) al jugador. */
    public static void syncLevelData(ServerPlayer player, com.talvevio.levelingrank.capability.ILevelData data) {
        // Returns without sending when the player has no connection object, since the packet is
        // addressed to f_8906_.f_9742_.
        if (player == null || player.f_8906_ == null) return;
        // Copies the claimed levels so the packet keeps a snapshot even if the capability's set
        // changes before encoding.
        List<Integer> claimed = new ArrayList<>(data.getClaimedRewardLevels());
        CHANNEL.sendTo(
                new SyncLevelDataS2CPacket(
                        data.getLevel(),
                        data.getXP(),
                        data.getCustomTitle(),
                        data.isCustomTitleEnabled(),
                        claimed
                ),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
        );
    }

    /** Envía los datos completos de la capability, como la sobrecarga completa. */
    public static void syncLevelData(ServerPlayer p, int level, int xp) {
        // Sends nothing when the player lacks the level capability; otherwise the overload above
        // builds the packet from the capability's current values.
        p.getCapability(com.talvevio.levelingrank.capability.LevelDataProvider.LEVEL_CAPABILITY).ifPresent(d -> syncLevelData(p, d));
    }

    /** Envía el nivel del jugador a quienes lo rastrean y a él mismo. */
    public static void syncPlayerLevelToOthers(ServerPlayer player, int level) {
        if (player == null) return;
        // Goes to every client tracking this player and to the player as well, tagged with the
        // player's UUID.
        // The custom title goes along, so name tags over this player show it on other clients.
        var data = player.getCapability(com.talvevio.levelingrank.capability.LevelDataProvider.LEVEL_CAPABILITY).resolve();
        // Without the capability, the packet carries an empty title with display turned off.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SyncOtherPlayerLevelPacket(player.m_20148_(), level, data.map(d -> d.getCustomTitle()).orElse(""),
                        data.map(d -> d.isCustomTitleEnabled()).orElse(false)));
    }

    /** Pide al servidor reclamar la recompensa de un nivel. */
    public static void sendClaimReward(int rewardLevel) {
        // Only a request: the server handler rechecks the claimed set, the player's level and the
        // reward table before giving anything.
        CHANNEL.sendToServer(new ClaimLevelRewardC2SPacket(rewardLevel));
    }

    /** Envío de cambios de título desde cliente al servidor. */
    public static void sendSetCustomTitle(String title, boolean enabled) {
        // The packet encodes the title with a 64 limit, and the server trims it and cuts it to 64
        // again.
        CHANNEL.sendToServer(new com.talvevio.levelingrank.network.SetCustomTitleC2SPacket(title, enabled));
    }

    public static void sendToPlayer(Object packet, ServerPlayer player) {
        // Works for any class registered above; PLAYER targets just this one client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToServer(Object packet) {
        // Client-side counterpart; the packet's class must be one registered above or the channel
        // cannot encode it.
        CHANNEL.sendToServer(packet);
    }
}
