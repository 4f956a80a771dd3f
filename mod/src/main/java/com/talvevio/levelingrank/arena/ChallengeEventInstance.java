/*
 * Runs one challenge event around a center block: a short preparation, then waves of configured
 * mobs until a kill target is reached, then a delayed boss spawn and a boss fight, ending in
 * victory or failure. Each tick() call advances phaseTicks, refreshes the boss bar viewers, counts
 * down the shared time limit during combat phases and then dispatches to the handler for the
 * current phase. Kills arrive through onMobKilled, which only counts UUIDs held in eventMobs;
 * spawning fills that set and the cleanup methods prune it. setPhase resets phaseTicks, so each
 * handler's phaseTicks == 1 branch runs on its first tick. isFinished reports the end, and cleanup
 * releases the bar, timer and mobs once.
 */
package com.talvevio.levelingrank.arena;

import com.talvevio.levelingrank.LevelingRankMod;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.ChallengeEventConfig;
import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import com.talvevio.levelingrank.ldifficulty.MobPotionEffects;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.timer.ChallengeTimerPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChallengeEventInstance {
    private static final int VIEW_RANGE = 48;
    private static final int VIEW_RANGE_SQ = VIEW_RANGE * VIEW_RANGE;
    /**
     * Rounds the block range up to whole chunks: (48 + 15) / 16 = 3. updateViewers uses this as a
     * cheap chunk-distance filter before the exact squared-distance check.
     */
    private static final int VIEW_RANGE_CHUNKS = (VIEW_RANGE + 15) / 16;

    /**
     * Players within 36 blocks of the center at activation become participants. Squared, that is
     * 1296.
     */
    private static final int PARTICIPANT_SCAN_RADIUS = 36;
    private static final int PARTICIPANT_SCAN_RADIUS_SQ = PARTICIPANT_SCAN_RADIUS * PARTICIPANT_SCAN_RADIUS;

    /**
     * These three values feed getAliveMobCap. One participant gives 5, three give 5 + 2 * 3 = 11,
     * five give 17, and six would give 20 but are capped at 17.
     */
    private static final int BASE_ALIVE_WAVE_MOBS = 5;
    private static final int EXTRA_ALIVE_MOBS_PER_PARTICIPANT = 3;
    private static final int MAX_ALIVE_WAVE_MOBS_CAP = 17;

    /**
     * All values are in ticks. At 20 ticks per second, 100 ticks match the 5 seconds shown in the
     * preparing message.
     */
    private static final int PREPARATION_TIME = 100;
    private static final int BOSS_SPAWN_DELAY = 60;
    private static final int VIEWER_UPDATE_INTERVAL = 40;
    /**
     * Compared with the alive wave mob count taken before the tick's refill.
     */
    private static final int GLOWING_THRESHOLD = 4;
    private static final int PARTICLE_INTERVAL = 4;
    private static final int PARTICLE_COUNT = 10;

    /**
     * Offsets are drawn from -2..2 on each axis, a 5x5 square around the center. SPAWN_ATTEMPTS
     * bounds how many of these columns are tried.
     */
    private static final int SPAWN_RADIUS = 2;
    private static final int SPAWN_ATTEMPTS = 12;
    private static final boolean FALLBACK_ABOVE_CENTER = true;

    private static final double WAVE_MOVEMENT_SPEED = 0.3D;

    private static final double BOSS_MOVEMENT_SPEED = 0.35D;
    private static final double BOSS_KNOCKBACK_RESISTANCE = 1.0D;
    
    /**
     * Spawned once per health threshold crossed, so up to 3 * 4 = 12 extra mobs over one boss
     * fight.
     */
    private static final int BOSS_SUMMON_COUNT = 4;

    private final ChallengeEventManager manager;
    final UUID eventId;
    final ServerLevel level;
    final UUID activatorId;
    final Component activatorName;
    final BlockPos center;
    final int targetDifficulty;
    /**
     * Cached so that updateViewers does not recompute the center's chunk for every player.
     */
    final ChunkPos centerChunk;

    // Phase & tick state
    private Phase phase = Phase.PREPARATION;
    /**
     * Counts ticks since the last setPhase. tick() increments it before dispatching, so each
     * handler sees 1 on its first call.
     */
    private int phaseTicks = 0;
    /**
     * Read from config once, when the instance is built. It is decremented only in combat phases,
     * so preparation does not use up the limit.
     */
    private int eventTicksRemaining = ChallengeEventConfig.EVENT_TIME_LIMIT_TICKS.get();
    // Progress
    private int kills = 0;
    /**
     * Set by tickVictory, tickFailure and cancel.
     */
    private boolean finished = false;
    // Mobs tracking
    final Set<UUID> eventMobs = new HashSet<>();
    // Viewers & participants
    final Set<UUID> viewers = new HashSet<>();
    /**
     * Its size drives the alive mob cap. It is seeded at construction and grows when a new player
     * in this level kills an event mob.
     */
    final Set<UUID> participants = new HashSet<>();
    // Boss
    UUID bossId = null;
    // Cleanup
    private boolean cleanedUp = false;
    // UI
    ChallengeBossBar bossBar;

    /**
     * The combat phases are WAVES, BOSS_SPAWN and BOSS. VICTORY and FAILURE only wait a few ticks
     * before finished is set.
     */
    public enum Phase {
        PREPARATION,
        WAVES,
        BOSS_SPAWN,
        BOSS,
        VICTORY,
        FAILURE
    }

    /**
     * Participants are scanned here, so only the players near the center at the moment of
     * activation, plus the activator, start as participants.
     */
    public ChallengeEventInstance(ChallengeEventManager manager, UUID eventId, ServerLevel level, UUID activatorId,
                                  Component activatorName, BlockPos center, int targetDifficulty) {
        this.manager = manager;
        this.eventId = eventId;
        this.level = level;
        this.activatorId = activatorId;
        this.activatorName = activatorName;
        this.center = center;
        this.targetDifficulty = targetDifficulty;
        this.centerChunk = new ChunkPos(center);

        initializeParticipants();
    }

    public  UUID getEventId() { return eventId; }

    public ServerLevel getLevel() { return level; }

    public UUID getActivatorId() { return activatorId; }

    public BlockPos getCenter() { return center; }

    public Phase getPhase() { return phase; }

    public ChallengeBossBar getBossBar() { return bossBar; }

    /**
     * Only replaces the id. eventMobs is not changed, so a boss set this way is not tracked for
     * kills unless its UUID is already there.
     */
    public void setBossId(UUID bossId) {
        this.bossId = bossId;
    }

    public void clearViewers() { this.viewers.clear(); }

    public void clearParticipants() { this.participants.clear(); }

    /**
     * Resetting phaseTicks also restarts the viewer refresh and particle timing relative to the
     * new phase.
     */
    public void setPhase(Phase newPhase) {
        this.phase = newPhase;
        this.phaseTicks = 0;
        // Mark the manager's saved data dirty
        manager.m_77762_();
    }

    /**
     * The activator is always added, even if they are offline or outside the radius. Other players
     * are skipped when they fail the liveness check, and added when their squared distance to the
     * center is at most 1296.
     */
    private void initializeParticipants() {
        participants.clear();
        participants.add(activatorId);

        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_()) {
                continue;
            }
            double distSqr = player.m_20238_(center.m_252807_());
            if (distSqr <= PARTICIPANT_SCAN_RADIUS_SQ) {
                participants.add(player.m_20148_());
            }
        }
    }

    // Alive wave mob cap grows with the number of participants
    private int getAliveMobCap() {
        // The Math.max keeps the cap at the base of 5 when the set is empty, for example after
        // clearParticipants.
        int participantCount = Math.max(1, participants.size());
        return Math.min(MAX_ALIVE_WAVE_MOBS_CAP,
                BASE_ALIVE_WAVE_MOBS + (participantCount - 1) * EXTRA_ALIVE_MOBS_PER_PARTICIPANT);
    }

    public void tick() {
        phaseTicks++;

        // Viewers are refreshed on the first tick of every phase and on every 40th tick after
        // that.
        if (phaseTicks == 1 || phaseTicks % VIEWER_UPDATE_INTERVAL == 0) {
            updateViewers();
        }

        // The time limit only runs during combat phases
        if (phase == Phase.WAVES || phase == Phase.BOSS_SPAWN || phase == Phase.BOSS) {
            // The decrement comes before the check, so the event is cancelled on the tick the
            // counter reaches 0. The early return skips the phase handler. cancel moves to
            // FAILURE, so later ticks stop counting down.
            eventTicksRemaining--;
            if (eventTicksRemaining <= 0) {
                cancel("message.levelingrank.challenge_time_up");
                return;
            }
            // Sent every combat tick to the current viewers with the updated remaining time.
            sendTimer(true);
        }

        switch (phase) {
            case PREPARATION -> tickPreparation();
            case WAVES -> tickWaves();
            case BOSS_SPAWN -> tickBossSpawn();
            case BOSS -> tickBoss();
            case VICTORY -> tickVictory();
            case FAILURE -> tickFailure();
        }
    }

    /**
     * Uses the same phase set as the countdown condition in tick().
     */
    public boolean isCombatPhase() {
        return phase == Phase.WAVES || phase == Phase.BOSS_SPAWN || phase == Phase.BOSS;
    }

    private ServerPlayer getActivator() {
        return level.m_7654_().m_6846_().m_11259_(activatorId);
    }

    /**
     * During preparation bossBar is still null, so updateViewers returns early and no viewers
     * exist.
     */
    private void tickPreparation() {
        if (phaseTicks == 1) {
            // No bar, so no viewer, exists yet: the participants get the message.
            for (UUID uuid : participants) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(uuid);
                if (player != null) player.m_5661_(Component.m_237110_("message.levelingrank.challenge_preparing",
                        new Object[]{activatorName.getString(), 5}), true);
            }
        }

        if (phaseTicks >= PREPARATION_TIME) {
            // The bar exists only from this point on and starts at 0 of TARGET_KILLS kills.
            bossBar = new ChallengeBossBar(activatorName, 0, ChallengeEventConfig.TARGET_KILLS.get(), eventTicksRemaining);
            // Called right away so that viewers are filled before the broadcast. Without it the go
            // message would reach nobody, because broadcasts only go to viewers.
            updateViewers();
            broadcastMessageToViewers(Component.m_237115_("message.levelingrank.challenge_go"));
            setPhase(Phase.WAVES);
        }
    }

    private void tickWaves() {
        // Prunes dead or missing mobs first, so the alive count and refill below see current data.
        cleanupDeadMobs();

        if (bossBar != null) {
            bossBar.setProgress(kills, eventTicksRemaining);
        }

        // The kill target is checked before any refill, so nothing spawns on the tick the target
        // is met. The remaining wave mobs are discarded, and the boss is left untouched.
        if (kills >= ChallengeEventConfig.TARGET_KILLS.get()) {
            clearNormalMobs();
            if (bossBar != null) {
                bossBar.setText("message.levelingrank.challenge_boss_spawning", eventTicksRemaining);
            }
            broadcastMessageToViewers(Component.m_237115_("message.levelingrank.challenge_boss_incoming"));
            setPhase(Phase.BOSS_SPAWN);
            return;
        }

        // Example: with a cap of 11 and 7 alive, 4 mobs spawn this tick. If alive exceeds the cap,
        // missing is negative and the loop does not run. Spawns that fail are retried on the next
        // tick, because the alive count stays short.
        int aliveCap = getAliveMobCap();
        int alive = getAliveNormalMobs();
        int missing = aliveCap - alive;
        for (int i = 0; i < missing; i++) {
            spawnWaveMob();
        }

        // The threshold uses the count taken before this tick's refill. The effect lasts 40 ticks
        // and is reapplied on every tick the condition holds.
        if (alive <= GLOWING_THRESHOLD) {
            applyGlowingToRemainingMobsNoCount();
        }

        spawnPortalParticles();
    }

    private void tickBossSpawn() {
        spawnPortalParticles();
        if (bossBar != null) {
            bossBar.setText("message.levelingrank.challenge_boss_spawning", eventTicksRemaining);
        }
        // After 60 ticks in this phase the boss is spawned and the fight starts.
        if (phaseTicks >= BOSS_SPAWN_DELAY) {
            spawnBoss();
            setPhase(Phase.BOSS);
        }
    }

    private void tickBoss() {
        cleanupDeadMobs();
        spawnPortalParticles();

        LivingEntity boss = getBoss();
        if (boss != null && bossBar != null) {
            // Math.max(1f, ...) avoids dividing by zero for a zero max health. For example, 150
            // health of 200 gives 0.75.
            float healthRatio = boss.m_21223_() / Math.max(1f, boss.m_21233_());
            bossBar.setBossHealth(boss.m_5446_(), healthRatio, eventTicksRemaining);
        }

        // bossId stays null if the boss could not be created or added. In that case this phase
        // does not move to VICTORY, and only the time limit ends it. A boss the level does not
        // find (its chunk unloaded) is not dead either.
        if (bossId != null && boss != null && !boss.m_6084_()) {
            setPhase(Phase.VICTORY);
            return;
        }

        // Runs only when the boss is not found dead, and checkBossSummon itself returns on a null
        // or dead boss.
        checkBossSummon(boss);
    }

    private void tickVictory() {
        // On entry: viewers get the message, every online player gets the timer stop, and only the
        // activator's difficulty advances. An offline activator gets no advance.
        if (phaseTicks == 1) {
            broadcastMessageToViewers(Component.m_237115_("message.levelingrank.challenge_victory"));
            sendTimer(false);
            ServerPlayer activator = getActivator();
            if (activator != null) {
                advancePlayerDifficulty(activator);
            }
        }
        // Finishes on the 61st tick of this phase.
        if (phaseTicks > 60) {
            finished = true;
        }
    }

    private void tickFailure() {
        if (phaseTicks == 1) {
            broadcastMessageToViewers(Component.m_237115_("message.levelingrank.challenge_failure"));
        }
        // cancel sets finished itself, so this 40-tick wait only delays the end when FAILURE is
        // entered by a direct setPhase call.
        if (phaseTicks > 40) {
            finished = true;
        }
    }

    /**
     * Returns null for an id that fails to parse or is not registered. A created entity that is
     * not a Mob is discarded. The returned mob is not yet in the level; callers add it.
     */
    private Mob createMobFromId(String entityId) {
        ResourceLocation rl = ResourceLocation.m_135820_(entityId);
        if (rl == null || !BuiltInRegistries.f_256780_.m_7804_(rl)) {
            LevelingRankMod.LOGGER.warn("Invalid entity id in ChallengeEventConfig: {}", entityId);
            return null;
        }
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(rl);
        Entity entity = type.m_20615_(level);
        if (entity instanceof Mob mob) {
            return mob;
        }
        LevelingRankMod.LOGGER.warn("Configured challenge entity is not a Mob: {}", entityId);
        if (entity != null) entity.m_146870_();
        return null;
    }

    /**
     * Tries the ids in list order and returns the first that yields a Mob. If none does, it falls
     * back to a zombie.
     */
    private Mob createFirstValidMob(List<? extends String> ids) {
        for (String id : ids) {
            Mob mob = createMobFromId(id);
            if (mob != null) return mob;
        }
        return createMobFromId("minecraft:zombie");
    }

    private Mob createWaveMobFromConfig() {
        List<? extends String> ids = ChallengeEventConfig.getWaveEntities();
        if (ids == null || ids.isEmpty()) return createMobFromId("minecraft:zombie");
        if (!ChallengeEventConfig.RANDOMIZE_WAVE_ENTITY.get()) return createFirstValidMob(ids);

        RandomSource random = level.m_213780_();
        // Starts at a random index and wraps around, so every id is tried once before the zombie
        // fallback. For example, with 3 ids and start 1, the order is 1, 2, 0.
        final int start = random.m_188503_(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get((start + i) % ids.size());
            Mob mob = createMobFromId(id);
            if (mob != null) return mob;
        }
        return createMobFromId("minecraft:zombie");
    }

    /**
     * Falls back to a zombie when the configured boss id gives no Mob.
     */
    private Mob createBossMobFromConfig() {
        String id = ChallengeEventConfig.getBossEntity();
        Mob mob = createMobFromId(id);
        return mob != null ? mob : createMobFromId("minecraft:zombie");
    }

    /**
     * The position is chosen before the mob is created. The ChallengeEventId tag links the mob to
     * this event. The UUID is tracked only if adding it to the level succeeds, so failed adds are
     * never counted as alive.
     */
    private void spawnWaveMob() {
        BlockPos spawnPos = getPortalSpawnPos();
        Mob mob = createWaveMobFromConfig();
        if (mob == null) return;

        // Adding 0.5 centers the mob on the chosen block column.
        mob.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        applyEventMobStats(mob, targetDifficulty, false);

        mob.getPersistentData().m_128362_("ChallengeEventId", eventId);

        if (level.m_7967_(mob)) {
            eventMobs.add(mob.m_20148_());
        }
    }

    private void spawnBoss() {
        BlockPos spawnPos = getPortalSpawnPos();
        Mob boss = createBossMobFromConfig();
        if (boss == null) return;

        boss.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);

        // The display name is the entity type's name, a space, and the translated guardian suffix.
        Component originalName = boss.m_6095_().m_20676_();
        Component fullName = Component.m_237119_()
                .m_7220_(originalName)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237115_("entity.levelingrank.challenge_guardian"));
        boss.m_6593_(fullName);

        boss.m_20340_(true);

        applyEventMobStats(boss, targetDifficulty, true);

        boss.getPersistentData().m_128362_("ChallengeEventId", eventId);
        // The ChallengeBoss flag marks this mob in its persistent data, in addition to the event
        // id tag.
        boss.getPersistentData().m_128379_("ChallengeBoss", true);

        // bossId is set only on a successful add. Otherwise it stays null, and the BOSS phase can
        // only end by timeout.
        if (level.m_7967_(boss)) {
            bossId = boss.m_20148_();
            eventMobs.add(bossId);
            if (bossBar != null) {
                bossBar.setBossMode(boss.m_5446_(), eventTicksRemaining);
            }
        }
    }
    
    // Summons helper mobs once each when the boss drops below 75%, 50% and 25% health
    private void checkBossSummon(LivingEntity boss) {
        // Each threshold is tested on its own in one call. A drop from 80% to 20% in a single tick
        // fires all three waves at once, 12 mobs. The flags live in the boss's persistent data, so
        // each wave fires only once.
        if (boss == null || !boss.m_6084_()) return;
        
        CompoundTag data = boss.getPersistentData();
        float healthRatio = boss.m_21223_() / Math.max(1f, boss.m_21233_());
        
        if (healthRatio <= 0.75f && !data.m_128471_("HasSummoned75")) {
            data.m_128379_("HasSummoned75", true);
            summonBossWave();
        }
        
        if (healthRatio <= 0.5f && !data.m_128471_("HasSummoned50")) {
            data.m_128379_("HasSummoned50", true);
            summonBossWave();
        }
        
        if (healthRatio <= 0.25f && !data.m_128471_("HasSummoned25")) {
            data.m_128379_("HasSummoned25", true);
            summonBossWave();
        }
    }
    
    /**
     * Ignores the alive mob cap. Mobs killed here do not raise kills, because onMobKilled counts
     * only during WAVES.
     */
    private void summonBossWave() {
        for (int i = 0; i < BOSS_SUMMON_COUNT; i++) {
            spawnWaveMob();
        }
        broadcastMessageToViewers(Component.m_237115_("message.levelingrank.challenge_boss_summon"));
    }

    /**
     * Each attempt picks a column in the 5x5 square and takes its surface from the heightmap. It
     * tests the surface, then one block below it, the surface again, and one block above it. After
     * 12 failed attempts it returns the block above the center without any validity check.
     */
    private BlockPos getPortalSpawnPos() {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < SPAWN_ATTEMPTS; i++) {
            int dx = random.m_188503_(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
            int dz = random.m_188503_(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
            BlockPos base = center.m_7918_(dx, 0, dz);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            if (isValidSpawnPosition(surface)) {
                return surface;
            }
            for (int y = -1; y <= 1; y++) {
                BlockPos check = surface.m_7918_(0, y, 0);
                if (isValidSpawnPosition(check)) {
                    return check;
                }
            }
        }
        return center.m_7494_();
    }

    // Inside the world border, on a solid block, with two air blocks of headroom
    private boolean isValidSpawnPosition(BlockPos pos) {
        return level.m_6857_().m_61937_(pos) && level.m_8055_(pos.m_7495_()).m_280296_()
                && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Example: a base max health of 20 with a multiplier of 2.5 gives 50. The result is written to
     * the max health attribute and the current health, with a floor of 1. A mob without the
     * attribute is treated as having base 1.
     */
    private void applyEventMobStats(Mob mob, int difficulty, boolean isBoss) {
        double healthMult = isBoss ? DifficultyManager.getBossHealthMultiplier(difficulty) : DifficultyManager.getHealthMultiplier(difficulty);
        double damageMult = DifficultyManager.getDamageMultiplier(difficulty);

        double baseHealth;
        if (mob.m_21051_(Attributes.f_22276_) != null) {
            baseHealth = Math.max(1.0, mob.m_21172_(Attributes.f_22276_));
        } else {
            baseHealth = 1.0;
        }
        double newHealth = Math.max(1.0, baseHealth * healthMult);
        if (mob.m_21051_(Attributes.f_22276_) != null) {
            mob.m_21051_(Attributes.f_22276_).m_22100_(newHealth);
        }
        mob.m_21153_((float) newHealth);

        if (mob.m_21051_(Attributes.f_22281_) != null) {
            // The unscaled damage is stored so scaling never stacks
            CompoundTag data = mob.getPersistentData();
            double originalBaseDamage;
            if (data.m_128441_("levelingrank_original_attack_damage")) {
                originalBaseDamage = data.m_128459_("levelingrank_original_attack_damage");
            } else {
                originalBaseDamage = mob.m_21172_(Attributes.f_22281_);
                data.m_128347_("levelingrank_original_attack_damage", originalBaseDamage);
            }
            mob.m_21051_(Attributes.f_22281_).m_22100_(originalBaseDamage * damageMult);
        }

        // Movement speed is set to a fixed value and not scaled by difficulty, replacing the
        // type's own default.
        if (mob.m_21051_(Attributes.f_22279_) != null) {
            mob.m_21051_(Attributes.f_22279_).m_22100_(isBoss ? BOSS_MOVEMENT_SPEED : WAVE_MOVEMENT_SPEED);
        }

        if (isBoss && mob.m_21051_(Attributes.f_22278_) != null) {
            mob.m_21051_(Attributes.f_22278_).m_22100_(BOSS_KNOCKBACK_RESISTANCE);
        }

        if (isBoss) {
            DifficultyManager.applyBossArmorForExternalBoss(mob, difficulty);
        }

        if (!isBoss) {
            // Wave mobs get a copy of each generated effect. The boss gets the permanent effects
            // below instead.
            List<MobEffectInstance> effects = MobPotionEffects.generatePotionEffects(difficulty, false);
            for (MobEffectInstance effect : effects) {
                mob.m_7292_(new MobEffectInstance(effect));
            }
        }

        // The boss gets one permanent random effect from each list
        if (isBoss) {
            RandomSource random = level.m_213780_();
            List<ResourceLocation> attributeCoreEffectIds = List.of(
                    new ResourceLocation("attributecore", "starving"),
                    new ResourceLocation("attributecore", "cursing"),
                    new ResourceLocation("attributecore", "bleeding_touch"),
                    new ResourceLocation("attributecore", "doombringer"),
                    new ResourceLocation("attributecore", "damnation_mark"),
                    new ResourceLocation("attributecore", "abyssal_grasp"),
                    new ResourceLocation("attributecore", "voidstep")
            );
            List<MobEffect> vanillaEffects = List.of(
                    MobEffects.f_19596_,
                    MobEffects.f_19600_,
                    MobEffects.f_19606_,
                    MobEffects.f_19607_,
                    MobEffects.f_19605_
            );

            // Only effects that are actually registered can be picked from attributeCoreEffectIds
            List<MobEffect> availableAttributeCoreEffects = new ArrayList<>();
            for (ResourceLocation id : attributeCoreEffectIds) {
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
                if (effect != null) {
                    availableAttributeCoreEffects.add(effect);
                }
            }
            if (!availableAttributeCoreEffects.isEmpty()) {
                // Level 0 with a duration of Integer.MAX_VALUE, so the effect does not run out
                // during the event.
                mob.m_7292_(new MobEffectInstance(availableAttributeCoreEffects.get(random.m_188503_(availableAttributeCoreEffects.size())), Integer.MAX_VALUE, 0, false, true));
            }

            // vanillaEffects is always non-empty, so the boss always gets one of these effects.
            // That holds even if none of attributeCoreEffectIds is registered.
            mob.m_7292_(new MobEffectInstance(vanillaEffects.get(random.m_188503_(vanillaEffects.size())), Integer.MAX_VALUE, 0, false, true));
        }
    }

    public void onMobKilled(LivingEntity mob, ServerPlayer killer) {
        UUID mobId = mob.m_20148_();
        // Returns early for entities not in eventMobs. That includes a UUID that cleanupDeadMobs
        // already pruned, which is then never counted.
        if (!eventMobs.remove(mobId)) return;

        // A living killer in this level becomes a participant, which raises the alive cap from the
        // next refill on.
        if (killer != null && killer.m_6084_() && killer.m_9236_() == level) {
            if (participants.add(killer.m_20148_())) {
                LevelingRankMod.LOGGER.info("Challenge event {} new participant {}. participants={}, aliveCap={}",
                        eventId, killer.m_7755_().getString(), participants.size(), getAliveMobCap());
            }
        }

        // A boss kill moves to VICTORY in whatever phase it happens. Other kills count only during
        // WAVES.
        if (bossId != null && bossId.equals(mobId)) {
            setPhase(Phase.VICTORY);
        } else if (phase == Phase.WAVES) {
            kills++;
        }
    }

    /**
     * Only runs once the bar exists. The chunk box filter comes first, then the exact check
     * against 48 blocks (2304 squared). A player 3 chunks away but 50 blocks out passes the box,
     * fails the distance check and is removed as a viewer.
     */
    private void updateViewers() {
        if (bossBar == null) return;
        for (ServerPlayer player : level.m_6907_()) {
            UUID uuid = player.m_20148_();
            boolean tracked = viewers.contains(uuid);

            ChunkPos playerChunk = player.m_146902_();
            if (Math.abs(playerChunk.f_45578_ - centerChunk.f_45578_) <= VIEW_RANGE_CHUNKS
                    && Math.abs(playerChunk.f_45579_ - centerChunk.f_45579_) <= VIEW_RANGE_CHUNKS) {

                double distSqr = player.m_20238_(center.m_252807_());
                boolean inRange = distSqr <= VIEW_RANGE_SQ;
                if (inRange) {
                    if (!tracked) {
                        viewers.add(uuid);
                        bossBar.addPlayer(player);
                    }
                } else if (tracked) {
                    viewers.remove(uuid);
                    bossBar.removePlayer(player);
                }
            } else if (tracked) {
                viewers.remove(uuid);
                bossBar.removePlayer(player);
            }
        }

        if (viewers.isEmpty()) return;
        // Drop viewers who went offline or left this level
        var it = viewers.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(uuid);
            if (player == null || player.m_9236_() != level) {
                if (player != null) {
                    bossBar.removePlayer(player);
                }
                it.remove();
            }
        }
    }

    /**
     * Removes the player from the bar only if they were a tracked viewer.
     */
    public void removeViewer(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        if (viewers.remove(uuid) && bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    /**
     * Before the bar exists, viewers is empty and messages are dropped.
     */
    private void broadcastMessageToViewers(Component message) {
        if (viewers.isEmpty()) return;
        for (UUID uuid : viewers) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(uuid);
            if (player != null) {
                player.m_5661_(message, true);
            }
        }
    }

    /**
     * The timer HUD: the remaining time goes to the viewers, the stop to every online player so
     * that no client keeps a finished timer.
     */
    private void sendTimer(boolean active) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (!active || viewers.contains(player.m_20148_())) {
                ModNetworkHandler.sendToPlayer(new ChallengeTimerPacket(center, active, eventTicksRemaining), player);
            }
        }
    }

    private void spawnPortalParticles() {
        // Runs on every 4th tick of the phase: 10 particles, spread 0.7, 1.0 and 0.7 around a
        // point one block above the middle of the center block.
        if (phaseTicks % PARTICLE_INTERVAL != 0) return;
        level.m_8767_(ParticleTypes.f_123760_,
                center.m_123341_() + 0.5,
                center.m_123342_() + 1.0,
                center.m_123343_() + 0.5,
                PARTICLE_COUNT,
                0.7,
                1.0,
                0.7,
                0.02);
    }

    /**
     * The boss is excluded. Entities the level does not return are not counted as alive.
     */
    private int getAliveNormalMobs() {
        int count = 0;
        for (UUID id : eventMobs) {
            if (bossId != null && bossId.equals(id)) continue;
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null when no boss was spawned, when the entity is not found, or when it is not a
     * LivingEntity.
     */
    private LivingEntity getBoss() {
        if (bossId == null) return null;
        Entity entity = level.m_8791_(bossId);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Drops UUIDs whose entity is missing or not alive. The boss's UUID can be dropped here while
     * bossId still holds it.
     */
    private void cleanupDeadMobs() {
        if (eventMobs.isEmpty()) return;
        eventMobs.removeIf(id -> {
            Entity entity = level.m_8791_(id);
            return entity == null || !entity.m_6084_();
        });
    }

    private void clearNormalMobs() {
        if (eventMobs.isEmpty()) return;
        // Iterates a copy so that eventMobs can be modified inside the loop. The boss is kept.
        for (UUID id : new HashSet<>(eventMobs)) {
            if (bossId != null && bossId.equals(id)) continue;
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
            eventMobs.remove(id);
        }
    }

    // Makes the remaining wave mobs glow; does not touch the kill count
    private void applyGlowingToRemainingMobsNoCount() {
        if (eventMobs.isEmpty()) return;
        for (UUID id : eventMobs) {
            if (bossId != null && bossId.equals(id)) continue;
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
            }
        }
    }

    /**
     * The guard makes repeated calls no-ops. The reason goes only to the activator, in red.
     * finished is set before setPhase, so the event ends without waiting in FAILURE.
     */
    public void cancel(String reasonKey) {
        if (finished || phase == Phase.FAILURE) return;

        clearAllEventMobs();

        ServerPlayer activator = getActivator();
        if (activator != null) {
            activator.m_5661_(Component.m_237115_(reasonKey).m_130940_(ChatFormatting.RED), false);
        }

        if (bossBar != null) {
            bossBar.removeAll();
        }
        viewers.clear();
        bossId = null;
        finished = true;

        setPhase(Phase.FAILURE);
    }

    /**
     * Discards every tracked entity the level still finds, the boss included, then forgets all
     * UUIDs, including those whose entities were not found.
     */
    public void clearAllEventMobs() {
        if (eventMobs.isEmpty()) return;
        for (UUID id : new HashSet<>(eventMobs)) {
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
        }
        eventMobs.clear();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * cleanedUp makes this run once. sendTimer(false) sends the timer stop to every online player,
     * not only to viewers.
     */
    public void cleanup() {
        if (cleanedUp) return;
        cleanedUp = true;
        sendTimer(false);
        if (bossBar != null) {
            bossBar.removeAll();
        }
        clearAllEventMobs();
        viewers.clear();
        participants.clear();
        bossId = null;
    }

    private void advancePlayerDifficulty(ServerPlayer player) {
        // Does nothing if the player lacks the capability. Saved data is marked dirty and a log
        // line is written only when advanceDifficulty reports a change.
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).ifPresent(data -> {
            if (data.advanceDifficulty()) {
                manager.m_77762_();
                String activeMission = data.getActiveRequiredEntityId();
                if (activeMission != null && !activeMission.isEmpty()) {
                    LevelingRankMod.LOGGER.info("Player {} advanced to difficulty {} with mission kill target {}",
                            player.m_7755_().getString(), data.getCurrentDifficulty(), activeMission);
                } else {
                    LevelingRankMod.LOGGER.info("Player {} advanced to difficulty {}",
                            player.m_7755_().getString(), data.getCurrentDifficulty());
                }
            }
        });
    }
}
