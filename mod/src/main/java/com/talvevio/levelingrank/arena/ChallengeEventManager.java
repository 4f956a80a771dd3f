/*
 * Keeps the server-wide list of challenge event instances in a SavedData attached to the
 * overworld, and drives them from Forge event listeners. startEvent admits a new instance unless
 * the feature is off (then the player's difficulty advances directly), the activator already has
 * an unfinished event, or three are unfinished. The server tick advances each instance and drops
 * finished ones or ones whose level is gone. Player tick, death, logout and dimension-change
 * handlers cancel the activator's event, and mob death routes kills of mobs tagged with an event
 * UUID to that event. The manager is cached in static fields per server, and active events live
 * only in memory: the save hook returns the tag unchanged and load builds an empty manager.
 */
package com.talvevio.levelingrank.arena;

import com.talvevio.levelingrank.LevelingRankMod;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.ChallengeEventConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = LevelingRankMod.MODID)
public class ChallengeEventManager extends SavedData {

    private static final String DATA_NAME = "levelingrank_challenge_event_global";
    /**
     * Only unfinished instances count toward this cap.
     */
    private static final int MAX_ACTIVE_EVENTS = 3;
    private static final int FAIL_DISTANCE = 64;
    /**
     * Compared against squared distance, so no square root is needed: 64 becomes 4096.
     */
    private static final int FAIL_DISTANCE_SQ = FAIL_DISTANCE * FAIL_DISTANCE;
    /**
     * The distance check only runs on player ticks where f_19797_ is a multiple of 10.
     */
    private static final int FAIL_DISTANCE_CHECK_INTERVAL = 10;

    /**
     * Any mob whose persistent data has a UUID under this key is routed to that event on death,
     * and it loses its drops and experience.
     */
    public static final String EVENT_MOB_KEY = "ChallengeEventId";
    public static final String EVENT_BOSS_KEY = "ChallengeBoss";
    public static final String HAS_SUMMONED_75_KEY = "HasSummoned75";
    public static final String HAS_SUMMONED_50_KEY = "HasSummoned50";
    public static final String HAS_SUMMONED_25_KEY = "HasSummoned25";

    /**
     * get reuses the cached manager only while the same server instance (compared by identity)
     * asks. Both fields are volatile so other threads see the writes, and onServerStopping clears
     * them.
     */
    private static volatile MinecraftServer CACHED_SERVER;
    private static volatile ChallengeEventManager CACHED_MANAGER;

    private final List<ChallengeEventInstance> activeEvents = new ArrayList<>();

    public static ChallengeEventManager get(MinecraftServer server) {
        if (server == null) throw new IllegalArgumentException("server cannot be null");

        ChallengeEventManager cached = CACHED_MANAGER;
        if (cached != null && CACHED_SERVER == server) return cached;

        ServerLevel overworld = server.m_129783_();
        // The data is looked up through the overworld only, so a single manager serves every
        // dimension. load and the no-argument constructor both yield an empty list.
        ChallengeEventManager manager = overworld.m_8895_()
                .m_164861_(
                        ChallengeEventManager::load,
                        ChallengeEventManager::new,
                        DATA_NAME
                );

        CACHED_SERVER = server;
        CACHED_MANAGER = manager;
        return manager;
    }

    private static ChallengeEventManager load(CompoundTag tag) {
        return new ChallengeEventManager();
    }

    /**
     * Returns the tag unchanged, so nothing from activeEvents is written.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return tag;
    }

    public static boolean hasActiveEvent(MinecraftServer server) {
        ChallengeEventManager manager = get(server);
        for (ChallengeEventInstance active : manager.activeEvents) {
            if (!active.isFinished()) return true;
        }
        return false;
    }

    /**
     * A player with no server is treated as having no event. Otherwise only an unfinished event
     * whose activator matches the player's UUID counts.
     */
    public static boolean hasActiveEvent(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;

        ChallengeEventManager manager = get(server);
        UUID playerId = player.m_20148_();

        for (ChallengeEventInstance active : manager.activeEvents) {
            if (!active.isFinished() && active.getActivatorId().equals(playerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when an instance was added, or when the feature is off and direct advancement
     * succeeded. For example, with two unfinished events from other players the count is 2, so a
     * third is added, but a fourth is refused.
     */
    public static boolean startEvent(ServerPlayer activator, BlockPos center, int targetDifficulty) {
        if (!ChallengeEventConfig.ENABLED.get()) {
            return advanceDifficultyDirect(activator);
        }

        MinecraftServer server = activator.m_20194_();
        if (server == null) return false;

        ChallengeEventManager manager = get(server);

        int activeCount = 0;
        for (ChallengeEventInstance active : manager.activeEvents) {
            if (!active.isFinished()) {
                activeCount++;
                // The duplicate-activator check shares the counting loop and returns false as soon
                // as it matches, even before the count is finished.
                if (active.getActivatorId().equals(activator.m_20148_())) return false;
            }
        }

        if (activeCount >= MAX_ACTIVE_EVENTS) return false;

        ChallengeEventInstance event = new ChallengeEventInstance(
                manager,
                UUID.randomUUID(),
                activator.m_284548_(),
                activator.m_20148_(),
                activator.m_5446_(),
                center.m_7949_(),
                targetDifficulty
        );

        manager.activeEvents.add(event);
        manager.m_77762_();
        return true;
    }

    /**
     * Returns false when the capability is absent (orElse) or advanceDifficulty reports false.
     * Only on success does it call m_77762_ on the manager and log the new level.
     */
    private static boolean advanceDifficultyDirect(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return false;

        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).map(data -> {
            if (data.advanceDifficulty()) {
                ChallengeEventManager manager = get(player.m_20194_());
                manager.m_77762_();
                LevelingRankMod.LOGGER.info("Challenge disabled: player {} advanced directly to difficulty {}", player.m_7755_().getString(), data.getCurrentDifficulty());
                return true;
            }
            return false;
        }).orElse(false);
    }

    /**
     * The tagged event must be found unfinished and must run in this exact level (identity
     * compare). A tagged mob dying in another level is ignored.
     */
    public static void notifyMobKilled(ServerLevel level, LivingEntity mob, ServerPlayer killer) {
        if (level == null || mob == null) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        CompoundTag data = mob.getPersistentData();
        if (!data.m_128403_(EVENT_MOB_KEY)) return;

        UUID eventId = data.m_128342_(EVENT_MOB_KEY);
        ChallengeEventManager manager = get(server);
        ChallengeEventInstance active = manager.findByEventId(eventId);
        if (active == null || active.isFinished()) return;

        if (active.getLevel() != level) return;

        active.onMobKilled(mob, killer);
    }

    /**
     * Both lookups skip finished instances, so one that is finished but not yet removed by the
     * server tick is invisible to the handlers.
     */
    private ChallengeEventInstance findByEventId(UUID eventId) {
        for (ChallengeEventInstance active : activeEvents) {
            if (active.isFinished()) continue;
            if (active.getEventId().equals(eventId)) return active;
        }
        return null;
    }

    private ChallengeEventInstance findByActivator(UUID activatorId) {
        for (ChallengeEventInstance active : activeEvents) {
            if (active.isFinished()) continue;
            if (active.getActivatorId().equals(activatorId)) return active;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // When the feature is switched off, every instance is cleaned up and the list is emptied
        // once. On later ticks the list is empty, so nothing repeats.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        ChallengeEventManager manager = get(server);

        if (!ChallengeEventConfig.ENABLED.get()) {
            if (!manager.activeEvents.isEmpty()) {
                for (ChallengeEventInstance active : manager.activeEvents) {
                    active.cleanup();
                }
                manager.activeEvents.clear();
                manager.m_77762_();
            }
            return;
        }

        if (manager.activeEvents.isEmpty()) return;

        // Iterating explicitly allows it.remove during the loop without a
        // ConcurrentModificationException.
        Iterator<ChallengeEventInstance> it = manager.activeEvents.iterator();
        while (it.hasNext()) {
            ChallengeEventInstance active = it.next();

            ServerLevel level = active.getLevel();
            // An instance whose level is null or has no server is removed without being ticked.
            if (level == null || level.m_7654_() == null) {
                active.cleanup();
                it.remove();
                manager.m_77762_();
                continue;
            }

            active.tick();

            // Checking after tick means an instance that finishes during this tick, or was already
            // finished, is cleaned and removed in the same pass.
            if (active.isFinished()) {
                active.cleanup();
                it.remove();
                manager.m_77762_();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side.isClient()) return;
        if (event.phase != TickEvent.Phase.END) return;

        if (!(event.player instanceof ServerPlayer sp)) return;

        if (sp.f_19797_ % FAIL_DISTANCE_CHECK_INTERVAL != 0) return;

        MinecraftServer server = sp.m_20194_();
        if (server == null) return;

        ChallengeEventManager manager = get(server);
        ChallengeEventInstance active = manager.findByActivator(sp.m_20148_());
        if (active == null || active.isFinished()) return;

        // Only the combat phase and PREPARATION are watched, so the activator may wander freely in
        // any other phase.
        if (!active.isCombatPhase() && active.getPhase() != ChallengeEventInstance.Phase.PREPARATION) return;

        if (sp.m_284548_() != active.getLevel()) {
            active.cancel("message.levelingrank.challenge_dimension_changed");
            manager.m_77762_();
            return;
        }

        // Measured from the center block's m_252807_ point. For example, 65 blocks away gives
        // 4225, which is over 4096 and cancels, while exactly 64 gives 4096 and does not.
        double distSqr = sp.m_20238_(active.getCenter().m_252807_());
        if (distSqr > FAIL_DISTANCE_SQ) {
            active.cancel("message.levelingrank.challenge_too_far");
            manager.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only player deaths matter here, and only the death of an unfinished event's activator
        // cancels it. Other players dying has no effect.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        MinecraftServer server = sp.m_20194_();
        if (server == null) return;

        ChallengeEventManager manager = get(server);
        ChallengeEventInstance active = manager.findByActivator(sp.m_20148_());
        if (active == null || active.isFinished()) return;

        active.cancel("message.levelingrank.challenge_failed_death");
        manager.m_77762_();
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        MinecraftServer server = sp.m_20194_();
        if (server == null) return;

        ChallengeEventManager manager = get(server);
        ChallengeEventInstance active = manager.findByActivator(sp.m_20148_());
        // The activator's own event is cancelled. Any other player is removed as a viewer from
        // every instance in the list, finished or not.
        if (active != null && !active.isFinished()) {
            active.cancel("message.levelingrank.challenge_dimension_changed");
            manager.m_77762_();
        } else {
            for (ChallengeEventInstance challenge : manager.activeEvents) {
                challenge.removeViewer(sp);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        var entity = event.getEntity();
        // Drops are cleared for any tagged entity, whatever state its event is in or whether it
        // still exists.
        if (!entity.getPersistentData().m_128403_(EVENT_MOB_KEY)) return;
        event.getDrops().clear();
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        var entity = event.getEntity();
        if (!entity.getPersistentData().m_128403_(EVENT_MOB_KEY)) return;
        event.setDroppedExperience(0);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        MinecraftServer server = sp.m_20194_();
        if (server == null) return;

        ChallengeEventManager manager = get(server);
        ChallengeEventInstance active = manager.findByActivator(sp.m_20148_());
        // The same pattern as the dimension change: the activator's logout cancels their event,
        // while other players are only dropped as viewers.
        if (active != null && !active.isFinished()) {
            active.cancel("message.levelingrank.challenge_failed_logout");
            manager.m_77762_();
        } else {
            for (ChallengeEventInstance challenge : manager.activeEvents) {
                challenge.removeViewer(sp);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // get runs before the cache fields are cleared, so cleanup acts on this server's manager.
        // The next server then starts with a fresh lookup.
        ChallengeEventManager manager = get(server);

        for (ChallengeEventInstance active : manager.activeEvents) {
            active.cleanup();
        }
        manager.activeEvents.clear();

        CACHED_SERVER = null;
        CACHED_MANAGER = null;
    }

    @SubscribeEvent
    public static void onMobDeathForEvent(LivingDeathEvent event) {
        // This second listener on LivingDeathEvent returns early when the level's m_5776_ is true.
        if (event.getEntity().m_9236_().m_5776_()) return;

        LivingEntity mob = event.getEntity();
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) return;

        CompoundTag data = mob.getPersistentData();
        if (!data.m_128403_(EVENT_MOB_KEY)) return;

        ServerPlayer killer = null;
        // killer is set only when the source's m_7639_ is a ServerPlayer. Any other entity, or
        // none, passes null to notifyMobKilled.
        if (event.getSource().m_7639_() instanceof ServerPlayer sp) {
            killer = sp;
        }

        notifyMobKilled(serverLevel, mob, killer);
    }
}
