/*
 * Resends level and XP a few server ticks after a respawn. The respawn event stores a countdown
 * per player UUID in a shared map, and each end-of-tick pass decrements every entry. When an entry
 * runs out, the pass finds the player among those online, pushes their capability data, and drops
 * the entry whether or not the player was found.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.LevelDataProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Encola una sincronización de nivel/XP unos ticks después del respawn. */
@Mod.EventBusSubscriber(modid = "levelingrank")
public class DelayedSyncHandler {
    /**
     * Keyed by UUID rather than player object because respawning yields a new player entity; a
     * second respawn before the countdown ends overwrites the entry and restarts it at 5.
     */
    private static final Map<UUID, Integer> syncQueue = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            syncQueue.put(serverPlayer.m_20148_(), 5); // Unos ticks después
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (syncQueue.isEmpty()) return;

        Iterator<Map.Entry<UUID, Integer>> it = syncQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int ticks = entry.getValue() - 1;
            // Starting at 5, the stored value goes 4, 3, 2, 1 on the first four passes, and the
            // fifth pass computes 0 and syncs.
            if (ticks <= 0) {
                // Busca al jugador si sigue conectado
                ServerPlayer found = null;
                for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                    if (p.m_20148_().equals(entry.getKey())) {
                        found = p; break;
                    }
                }
                if (found != null) {
                    ServerPlayer finalFound = found;
                    found.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data ->
                            ModNetworkHandler.syncLevelData(finalFound, data.getLevel(), data.getXP())
                    );
                }
                it.remove();
            } else {
                entry.setValue(ticks);
            }
        }
    }
}
