// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Level): not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A world without generation: block states by position (air where none was set), block entities, entities and time. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = key("overworld"), f_46429_ = key("the_nether"), f_46430_ = key("the_end");
    public final boolean f_46443_;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected long gameTime, dayTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, new ResourceLocation(path)); }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    public boolean isClientSide() { return m_5776_(); }
    public RandomSource m_213780_() { return random; }
    @Nullable public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public WorldBorder m_6857_() { return border; }
    public DamageSources damageSources() { return damageSources; }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** the old state's onRemove runs (server side), a block entity is made for an entity block. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: unlike Minecraft, no neighbour or client updates, light changes
        // or placement hook of the new state follow, and positions outside the build height are
        // not refused.
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        if (old.m_60734_() != state.m_60734_()) removeBlockEntity(pos);
        if (state.m_60734_() instanceof EntityBlock eb && m_7702_(pos) == null) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) setBlockEntity(be);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Always leaves air; Minecraft leaves the fluid that was there, so water stays water.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** Removes the block and, when asked, drops its item. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        boolean removed = removeBlock(pos, false);
        // Minecraft drops from the block's loot table and plays the break effect; here the drop is
        // one stack of the block's own item.
        ItemStack stack = new ItemStack(state.m_60734_());
        if (drop && !stack.m_41619_()) m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
        return removed;
    }

    public void setBlockEntity(BlockEntity be) {
        be.m_142339_(this);
        blockEntities.put(be.m_58899_().m_7949_(), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    protected Collection<BlockEntity> standInBlockEntities() { return new ArrayList<>(blockEntities.values()); }
    /** Stand-in: the positions of the blocks set in this level. */
    public List<BlockPos> standInBlockPositions() { return new ArrayList<>(blocks.keySet()); }

    /** getHeightmapPos: one above the highest block set in the column, else the bottom of the world. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The floor is -64 in every dimension here, while Minecraft's Nether and End start at 0.
        int top = -64;
        for (BlockPos p : blocks.keySet())
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_()) top = Math.max(top, p.m_123342_() + 1);
        return new BlockPos(pos.m_123341_(), top, pos.m_123343_());
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- entities ----
    /** addFreshEntity: only a server level adds (see ServerLevel). */
    public boolean m_7967_(Entity entity) { return false; }

    /** Stand-in: puts an entity into this level's storage (no events). */
    public void standInPutEntity(Entity entity) { entities.put(entity.m_19879_(), entity); }
    /** Stand-in: takes an entity out of this level's storage (no events). */
    public void standInRemoveEntity(Entity entity) { entities.remove(entity.m_19879_(), entity); }
    /** Stand-in: the entities in this level, in the order they were added. */
    public List<Entity> standInEntities() { return new ArrayList<>(entities.values()); }

    @Nullable public Entity m_6815_(int id) { return entities.get(id); }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) {
        List<T> list = new ArrayList<>();
        // Spectators are included here; Minecraft's two-argument form leaves them out.
        for (Entity e : entities.values()) if (cls.isInstance(e) && e.m_20191_().intersects(box)) list.add(cls.cast(e));
        return list;
    }

    public List<? extends Player> m_6907_() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) list.add(p);
        return list;
    }

    @Nullable public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }
}
