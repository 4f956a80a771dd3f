// Stand-in for Minecraft 1.20.1 (net.minecraft.server.players.PlayerList, with Forge's hooks): not the game's code.
package net.minecraft.server.players;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public void m_11268_(Packet<?> packet) {}

    /** broadcastSystemMessage: to every player (the action bar when overlay). */
    public void m_240416_(Component message, boolean overlay) { for (ServerPlayer p : List.copyOf(players)) p.sendSystemMessage(message, overlay); }

    /** A player's advancements, kept by UUID for the run. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), u -> new PlayerAdvancements());
    }

    /** Stand-in login: the player (with the data kept from an earlier logout of this UUID) joins its level; the client gets its local player; PlayerLoggedInEvent. */
    public ServerPlayer standInLogin(String name, UUID uuid) {
        CompoundTag saved = savedPlayerData.get(uuid);
        ServerLevel level = server.m_129783_();
        if (saved != null) {
            ServerLevel savedLevel = server.m_129880_(ResourceKey.create(Registries.DIMENSION, new ResourceLocation(saved.m_128461_("Dimension"))));
            if (savedLevel != null) level = savedLevel;
        }
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        if (saved != null) player.load(saved); else player.m_6034_(0.5, 64, 0.5);
        player.f_8906_ = new ServerGamePacketListenerImpl(new Connection());
        players.add(player);
        standin.ClientSync.playerJoined(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Stand-in logout: PlayerLoggedOutEvent, the player's data is kept for the next login, the player and its client leave. */
    public void standInLogout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayerData.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        standin.ClientSync.playerLeft(player);
    }

    /** respawn: a new ServerPlayer (same UUID, id and connection) replaces the old one, whose capabilities are invalidated; PlayerEvent.Clone, then PlayerRespawnEvent. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129880_(old.getRespawnDimension());
        if (level == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_20148_(), old.getScoreboardName());
        player.f_8906_ = old.f_8906_;
        player.m_20234_(old.m_19879_());
        player.restoreFrom(old, keepEverything);
        BlockPos pos = old.m_8961_();
        if (pos != null) player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5);
        else player.m_6034_(0.5, 64, 0.5);
        players.add(player);
        standin.ClientSync.playerJoined(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
}
