// Stand-in for the connection between the integrated server and its client (contract C7): not the game's code.
package standin;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * The one client of the game is the first player to log in. It sees the level its player is in: a ClientLevel holding copies of its blocks and
 * block entities, a LocalPlayer and a copy of every other entity there (same id and UUID). The server calls these as things happen.
 */
public final class ClientSync {
    @Nullable private static ServerPlayer serverPlayer;
    /** The server entity behind each client copy, by id. */
    private static final Map<Integer, Entity> SERVER_ENTITIES = new HashMap<>();

    private ClientSync() {}

    /** The server player behind the local player (null when no client is connected). */
    @Nullable
    public static ServerPlayer serverPlayer() { return serverPlayer; }

    /** Login: the first player (or the local one again) becomes the local client; any other gets a copy. */
    public static void playerJoined(ServerPlayer player) {
        if (serverPlayer == null || serverPlayer.m_20148_().equals(player.m_20148_())) follow(player);
        else entityAdded(player);
    }

    /** Logout: the local client posts ClientPlayerNetworkEvent.LoggingOut and is left with no player, level or screen. */
    public static void playerLeft(ServerPlayer player) {
        if (player != serverPlayer) {
            entityRemoved(player);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91075_ = null;
        mc.f_91077_ = null;
        mc.f_91072_ = null;
        serverPlayer = null;
        SERVER_ENTITIES.clear();
    }

    public static void dimensionChanged(ServerPlayer player) {
        if (player == serverPlayer) follow(player);
        else {
            entityRemoved(player);
            entityAdded(player);
        }
    }

    /** A new entity on the server: a copy in the client's level, made through its type, when it is in that dimension. */
    public static void entityAdded(Entity entity) {
        if (entity == serverPlayer) {
            follow(serverPlayer);
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || entity.m_9236_().m_46472_() != level.m_46472_() || level.m_6815_(entity.m_19879_()) != null) return;
        Entity copy = entity instanceof Player p ? new RemotePlayer(level, p.m_20148_(), p.getScoreboardName()) : entity.m_6095_().m_20615_(level);
        if (copy == null) return;
        copy.m_20234_(entity.m_19879_());
        copy.setUUID(entity.m_20148_());
        copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(copy, level, false))) return;
        level.standInPutEntity(copy);
        SERVER_ENTITIES.put(copy.m_19879_(), entity);
    }

    /** An entity gone from the server: its copy leaves the client's level (the local player stays until playerLeft). */
    public static void entityRemoved(Entity entity) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (entity == serverPlayer || level == null || SERVER_ENTITIES.get(entity.m_19879_()) != entity) return;
        level.standInRemoveEntity(level.m_6815_(entity.m_19879_()));
        SERVER_ENTITIES.remove(entity.m_19879_());
    }

    /** A block set or updated in a server level: the client's level of that dimension follows, and its block entity copy loads the server one's update tag (as ClientboundBlockEntityDataPacket does). */
    public static void blockChanged(Level level, BlockPos pos) {
        ClientLevel client = Minecraft.m_91087_().f_91073_;
        if (client == null || client.m_46472_() != level.m_46472_()) return;
        client.setBlock(pos, level.m_8055_(pos), 3);
        BlockEntity be = level.m_7702_(pos), copy = client.m_7702_(pos);
        if (be != null && copy != null) copy.m_142466_(be.m_5995_());
    }

    /** One client tick: follows the server (a new player object after respawn, positions, the inventory and open menu), handles the inventory key, posts the client PlayerTickEvent. */
    public static void tick() {
        if (serverPlayer == null) return;
        ServerPlayer current = serverPlayer.f_8924_.m_6846_().m_11259_(serverPlayer.m_20148_());
        follow(current != null ? current : serverPlayer);
        Minecraft mc = Minecraft.m_91087_();
        for (Entity copy : mc.f_91073_.standInEntities()) {
            Entity entity = SERVER_ENTITIES.get(copy.m_19879_());
            if (entity != null) copy.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        }
        broadcastMenus();
        LocalPlayer player = mc.f_91074_;
        while (mc.f_91066_.f_92092_.m_90859_()) if (mc.f_91080_ == null) mc.m_91152_(new InventoryScreen(player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /** The server player's inventory and open menu into the local player's copies. */
    private static void broadcastMenus() {
        serverPlayer.f_36095_.m_38946_();
        if (serverPlayer.f_36096_ != serverPlayer.f_36095_) serverPlayer.f_36096_.m_38946_();
    }

    /** Connects the client to this server player anew (new LocalPlayer and ClientLevel, as after a respawn), unless it already follows it in its dimension. */
    private static void follow(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (player == serverPlayer && mc.f_91073_ != null && mc.f_91073_.m_46472_() == player.m_9236_().m_46472_()) return;
        serverPlayer = player;
        SERVER_ENTITIES.clear();
        ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(level, player.m_20148_(), player.getScoreboardName());
        local.m_20234_(player.m_19879_());
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        level.standInPutEntity(local);
        SERVER_ENTITIES.put(local.m_19879_(), player);
        mc.m_91152_(null);
        mc.f_91073_ = level;
        mc.f_91074_ = local;
        mc.f_91075_ = local;
        mc.f_91077_ = null;
        mc.f_91072_ = new MultiPlayerGameMode();
        player.f_36095_.standInClientMenu = local.f_36095_;
        broadcastMenus();
        for (BlockPos pos : player.m_9236_().standInBlockPositions()) blockChanged(player.m_9236_(), pos);
        for (Entity entity : player.m_9236_().standInEntities()) entityAdded(entity);
    }
}
