package com.talvevio.levelingrank.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

/**
 * Maintains a lightweight reverse index of chunk influence marks per player.
 * This avoids scanning the entire world each tick and enables fast queries.
 * Marks represent (dimension, chunkRegion) locations observed by players.
 */
public class PlayerInfluenceIndex {

    // Internal state structures
    private static final class PlayerState {
        final UUID playerId;
        final ResourceLocation dimension;
        final int chunkX;
        final int chunkZ;
        final int difficulty;

        PlayerState(UUID playerId, ResourceLocation dimension, int chunkX, int chunkZ, int difficulty) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.difficulty = difficulty;
        }
    }

    /**
     * Mutable so that markArea can merge a new mark into a live one in place.
     */
    private static final class ChunkMark {
        int difficulty;
        long expiryTick;

        ChunkMark(int difficulty, long expiryTick) {
            this.difficulty = difficulty;
            this.expiryTick = expiryTick;
        }
    }

    // Primary lookup structures
    private final Map<UUID, PlayerState> players = new HashMap<>();
    /**
     * Per dimension, chunk marks keyed by ChunkPos's packed long.
     */
    private final Map<ResourceLocation, Map<Long, ChunkMark>> byDimension = new HashMap<>();

    // TTL settings
    private long currentTick = 0L;

    /**
     * Updates or inserts influence marks for a player at given position and difficulty.
     */
    public void update(ResourceLocation dim, UUID playerId, int chunkX, int chunkZ, int difficulty) {
        // A difficulty of 0 or below counts as no influence. The player is dropped, but their
        // marks stay until they expire.
        if (difficulty <= 0) {
            remove(playerId);
            return;
        }

        // An unchanged position and difficulty only refreshes the expiry of the player's own marks,
        // so they last as long as the player stays; a stronger mark in the area still expires.
        PlayerState old = players.get(playerId);
        if (old != null) {
            // If position changed, unmark old area lazily; let TTL clean it up
            if (!old.dimension.equals(dim) || old.chunkX != chunkX || old.chunkZ != chunkZ || old.difficulty != difficulty) {
                // Position change: mark new area; old marks will expire via TTL
            } else {
                // No change: refresh the marks
                markArea(dim, chunkX, chunkZ, difficulty, true);
                return;
            }
        }

        // The old area is not unmarked. Its marks simply stop being refreshed.
        PlayerState state = new PlayerState(playerId, dim, chunkX, chunkZ, difficulty);
        players.put(playerId, state);

        markArea(dim, chunkX, chunkZ, difficulty, false);
    }

    /**
     * Removes a player from the index; its marks expire via TTL.
     */
    public void remove(UUID playerId) {
        // Marks stay visible to query until they expire.
        players.remove(playerId);
    }

    /**
     * Clears all players and marks.
     */
    public void clear() {
        players.clear();
        // Unlike remove, this drops all marks immediately.
        byDimension.clear();
    }

    /**
     * Periodic maintenance to prune expired marks. Designed to be called every tick.
     */
    public void tick() {
        currentTick++;
        // Pruning runs on ticks 100, 200 and so on. Between prunes, expired marks still sit in the
        // map, but query and markArea ignore them by comparing expiryTick.
        if (currentTick % 100L != 0L) return; // Prune every 5 seconds (100 ticks)

        Iterator<Map.Entry<ResourceLocation, Map<Long, ChunkMark>>> dimIt = byDimension.entrySet().iterator();
        while (dimIt.hasNext()) {
            Map.Entry<ResourceLocation, Map<Long, ChunkMark>> dimEntry = dimIt.next();
            Map<Long, ChunkMark> chunkMap = dimEntry.getValue();

            // Remove expired marks in this dimension
            chunkMap.entrySet().removeIf(e -> e.getValue().expiryTick < currentTick);

            // Clean up dimension entries that are empty
            if (chunkMap.isEmpty()) {
                dimIt.remove();
            }
        }
    }

    /**
     * Queries the influence index for candidate influence difficulty levels around a chunk.
     */
    public void query(ResourceLocation dim, int centerChunkX, int centerChunkZ, int radiusChunks, IntConsumer consumer) {
        Map<Long, ChunkMark> dimMap = byDimension.get(dim);
        if (dimMap == null || dimMap.isEmpty()) return;

        // Visits (2r+1)^2 chunks, e.g. 25 for r = 2. A negative radius visits none.
        int minX = centerChunkX - radiusChunks;
        int maxX = centerChunkX + radiusChunks;
        int minZ = centerChunkZ - radiusChunks;
        int maxZ = centerChunkZ + radiusChunks;

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                long key = ChunkPos.m_45589_(cx, cz);
                ChunkMark mark = dimMap.get(key);
                // One callback per live marked chunk, so the same difficulty may be reported many
                // times. The consumer receives no positions.
                if (mark != null && mark.expiryTick >= currentTick) {
                    consumer.accept(mark.difficulty);
                }
            }
        }
    }

    private void markArea(ResourceLocation dim, int centerChunkX, int centerChunkZ, int difficulty, boolean refresh) {
        Map<Long, ChunkMark> dimMap = byDimension.computeIfAbsent(dim, d -> new HashMap<>());
        // The radius is read when marking. A changed radius affects only new marks, and query uses
        // its own radius argument.
        int radiusChunks = MobLevelHandler.getInfluenceRadiusChunks();
        // A mark made at tick 50 expires at 250, stays valid through tick 250, and is pruned at
        // tick 300.
        long expiry = currentTick + MARK_TTL_TICKS;

        int minX = centerChunkX - radiusChunks;
        int maxX = centerChunkX + radiusChunks;
        int minZ = centerChunkZ - radiusChunks;
        int maxZ = centerChunkZ + radiusChunks;

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                long key = ChunkPos.m_45589_(cx, cz);
                ChunkMark existing = dimMap.get(key);
                // An expired mark is replaced outright, so its old difficulty does not carry over.
                if (existing == null || existing.expiryTick < currentTick) {
                    dimMap.put(key, new ChunkMark(difficulty, expiry));
                } else if (!refresh || difficulty >= existing.difficulty) {
                    // Merge: keep strongest difficulty
                    if (difficulty > existing.difficulty) {
                        existing.difficulty = difficulty;
                    }
                    if (expiry > existing.expiryTick) {
                        existing.expiryTick = expiry;
                    }
                }
            }
        }
    }

    // TTL in ticks; represents how long a mark remains valid without refresh
    private static final int MARK_TTL_TICKS = 200; // ~10 seconds with 20 TPS
}
