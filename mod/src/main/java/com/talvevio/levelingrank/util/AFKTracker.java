package com.talvevio.levelingrank.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public class AFKTracker {
    // Weak keys: a player object that has left (logout, respawn) drops out once nothing else holds it.
    private static final Map<ServerPlayer, BlockPos> lastPositions = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> lastMoveTimes = new WeakHashMap<>();

    private static final long MAX_IDLE_TIME_MS = 60_000; // 60 segundos
    private static final double MAX_IDLE_DISTANCE_SQ = 1.0; // distancia al cuadrado mínima para contar como movimiento

    public static void registerMovement(ServerPlayer player) {
        BlockPos currentPos = player.m_20183_();
        BlockPos lastPos = lastPositions.get(player);

        // Time and position change together, and only on a move past the threshold. Small shuffles
        // keep the old anchor, so drift is measured from the last counted move.
        if (lastPos == null || currentPos.m_123331_(lastPos) > MAX_IDLE_DISTANCE_SQ) {
            lastMoveTimes.put(player, System.currentTimeMillis());
            lastPositions.put(player, currentPos);
        }
    }

    public static boolean isPlayerAFK_Movement(ServerPlayer player) {
        long now = System.currentTimeMillis();
        // A player never passed to registerMovement defaults to 0 and so counts as AFK right away.
        long lastMove = lastMoveTimes.getOrDefault(player, 0L);

        return now - lastMove > MAX_IDLE_TIME_MS;
    }
}
