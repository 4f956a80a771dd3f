package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationActionPacket;
import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationReloadPacket;
import com.talvevio.levelingrank.entityconfigitem.network.EntityConfigItemSavePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Owns the mod's single SimpleChannel and the discriminator id of every packet sent on it.
 */
public class ModNetworkHandler {
    /**
     * Client and server must report this exact string or the connection is refused. Change it
     * whenever a packet's wire format or the registration order changes.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("levelingrank", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Ids come from registration order, so both sides must register the same packets in the
        // same order. Append new packets at the end to keep existing ids stable.
        int id = 0;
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
    }

    /**
     * Sends only over the given player's connection.
     */
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }
}
