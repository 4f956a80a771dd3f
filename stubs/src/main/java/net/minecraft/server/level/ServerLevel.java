// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel): not the game's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public Iterable<Entity> m_8583_() { return standInEntities(); }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    @Nullable public Entity m_8791_(UUID uuid) {
        for (Entity e : standInEntities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    /** setDayTime: for every level of the server, as /time set does. */
    public void setDayTime(long time) { for (ServerLevel level : server.m_129785_()) level.dayTime = time; }

    /** addFreshEntity: EntityJoinLevelEvent (cancel keeps it out), then it is in the level, on the client, and tracked by the players. */
    @Override public boolean m_7967_(Entity entity) { return standInAdd(entity, false); }

    /** Stand-in: the entity's chunk unloads and loads again: the entity is saved (its tick count is not) and removed, and the copy read from that save joins, loaded from disk. */
    public Entity standInReload(Entity entity) {
        CompoundTag save = entity.saveWithoutId(new CompoundTag());
        entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        Entity copy = entity.m_6095_().m_20615_(this);
        copy.load(save);
        standInAdd(copy, true);
        return copy;
    }

    private boolean standInAdd(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        standInPutEntity(entity);
        standin.ClientSync.entityAdded(entity);
        for (ServerPlayer player : m_6907_()) {
            if (player == entity) continue;
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            if (entity instanceof ServerPlayer joined) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(joined, player));
        }
        if (entity instanceof ServerPlayer joined)
            for (Entity other : standInEntities()) if (!(other instanceof ServerPlayer)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(joined, other));
        return true;
    }

    /** A block set here is set in the client's copy of this level too. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        standin.ClientSync.blockChanged(this, pos);
        return true;
    }

    /** sendBlockUpdated: the client's copy of the block entity gets its update tag. */
    @Override public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { standin.ClientSync.blockChanged(this, pos); }

    /** One tick: time, block entity tickers, then every entity of this level. */
    @SuppressWarnings("unchecked")
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (BlockEntity be : standInBlockEntities()) {
            BlockState state = m_8055_(be.m_58899_());
            if (be.m_58901_() || !(state.m_60734_() instanceof EntityBlock block)) continue;
            BlockEntityTicker<BlockEntity> ticker = block.m_142354_(this, state, (BlockEntityType<BlockEntity>) be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
        }
        for (Entity entity : standInEntities()) if (!entity.isRemoved() && entity.m_9236_() == this) {
            entity.tickCount = ++entity.f_19797_; // counted before the entity's tick, as tickNonPassenger does
            entity.tick();
        }
    }
}
