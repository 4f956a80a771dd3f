/*
 * Gives every non-player mob two separate kinds of strength when it joins a server level: a
 * difficulty tier, stored as flags in its persistent data and applied through DifficultyManager,
 * and a numeric level, stored in the level capability and turned into health, attack, armor-score
 * and pierce modifiers. The tier comes from a JSON entity file loaded into static maps plus nearby
 * player difficulty, read through a per-chunk cache and a player index that the server tick
 * handler refills. The level comes from a second JSON restriction set and the levels of nearby
 * players. Hurt, knockback, tick and death handlers then read those flags to scale damage, block
 * knockback, regenerate health, size pets and pay out points, XP and mission kills.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.LevelingRankMod;
import com.talvevio.levelingrank.arena.ChallengeEventManager;
import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.events.DailyXPBonusHandler;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncMobLevelS2CPacket;
import com.talvevio.levelingrank.sound.ModSounds;
import com.talvevio.levelingrank.util.AFKTracker;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the MOD bus, so only setup events reach the outer class; gameplay events go to the
 * nested ForgeEvents class on the FORGE bus, and both halves share the static maps, caches and
 * data keys declared here.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MobLevelHandler {
    /**
     * Keys into each mob's persistent data. SPAWN and LEVEL difficulty are always written together
     * with the same value; BASE_HEALTH_KEY and IS_BOSS_KEY hold the same strings as the literals
     * used by the level handlers below, so both systems read and write the same tags.
     */
    private static final String SPAWN_DIFFICULTY_KEY = "levelingrank_spawn_difficulty";
    private static final String LEVEL_DIFFICULTY_KEY = "levelingrank_difficulty";
    private static final String BASE_HEALTH_KEY = "levelingrank_base_health";
    private static final String PROCESSED_KEY = "levelingrank_processed";
    private static final String BLACKLISTED_KEY = "levelingrank_blacklisted";
    private static final String IS_BOSS_KEY = "levelingrank_is_boss";
    private static final String HEALTH_FIXED_KEY = "levelingrank_health_fixed";

    /**
     * A mob whose data holds this key belongs to a challenge event: the difficulty system skips it
     * on join, on hurt and on death, and its death goes to ChallengeEventManager instead.
     */
    private static final String EVENT_MOB_KEY = "ChallengeEventId";
    /**
     * The editable copy lives under the game's config directory; the jar resource at
     * DEFAULT_RESOURCE_PATH seeds it when absent and replaces it when it cannot be read.
     */
    private static final String CONFIG_FILE_NAME = "levelingrank_entity.json";
    private static final String DEFAULT_RESOURCE_PATH = "/config/levelingrank/levelingrank_entity.json";
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve(CONFIG_FILE_NAME);

    /**
     * Filled from the JSON by parseEntityConfig, keyed by entity id. Only true boss entries are
     * stored, so a missing key means not a boss.
     */
    private static final Map<ResourceLocation, Integer> ENTITY_MIN_DIFFICULTY = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Boolean> ENTITY_IS_BOSS = new ConcurrentHashMap<>();

    /**
     * Lazy per-type caches in front of the id maps and the blacklist lookup; computeIfAbsent
     * stores the first answer for each type, and loadEntityConfig clears them so a reload is seen.
     */
    private static final Map<EntityType<?>, Integer> ENTITY_MIN_BY_TYPE = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, Boolean> ENTITY_BOSS_BY_TYPE = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, Boolean> ENTITY_BLACKLIST_BY_TYPE = new ConcurrentHashMap<>();

    /**
     * Allies within 48 blocks of the dead mob may share its mission kill; the square, 2304, lets
     * the distance test skip a square root.
     */
    private static final double SHARED_KILL_CREDIT_RADIUS = 48.0D;
    private static final double SHARED_KILL_CREDIT_RADIUS_SQ = SHARED_KILL_CREDIT_RADIUS * SHARED_KILL_CREDIT_RADIUS;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Deferred through enqueueWork rather than run inside the parallel setup handler, so the
        // config load does not race other mods' setup work.
        event.enqueueWork(MobLevelHandler::loadEntityConfig);
    }

    // ==================== CONFIG LOADING ====================

    private static boolean configLoaded = false;

    /**
     * All maps are emptied first, so nothing from the previous config survives a reload. If the
     * file cannot be read or created, or does not hold the JSON objects expected, the defaults
     * bundled in the jar are used instead.
     */
    public static void loadEntityConfig() {
        // All five maps are cleared before reading, including the type caches, which would
        // otherwise keep answers computed from the old file.
        ENTITY_MIN_DIFFICULTY.clear();
        ENTITY_IS_BOSS.clear();

        ENTITY_MIN_BY_TYPE.clear();
        ENTITY_BOSS_BY_TYPE.clear();
        ENTITY_BLACKLIST_BY_TYPE.clear();

        try {
            // A missing file is first recreated from the jar, then read like any other, so a fresh
            // install ends up with an editable copy on disk.
            if (!Files.exists(CONFIG_PATH)) {
                extractDefaultFromJar();
            }

            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                parseEntityConfig(json);
            }
            // Only set after a full parse. If both the file and the jar fallback fail, the flag
            // stays false and each later lookup through getEntityMinDifficulty or isEntityBoss
            // tries to load again.
            configLoaded = true;
        } catch (IOException | JsonParseException | IllegalStateException | ClassCastException e) {
            // Reached on unreadable files, malformed JSON, or a root or "entities" value that is
            // not an object; the maps were already cleared, so only the bundled entries apply.
            loadFromJarDirectly();
        }
    }

    /**
     * Resetting the flag first means a failed load leaves lookups retrying rather than trusting
     * half-filled maps.
     */
    public static void reloadEntityConfig() {
        configLoaded = false;
        loadEntityConfig();

        // Force chunk influence recalcul next ticks
        CHUNK_CACHE.clear();
        // Both dynamic-difficulty structures are emptied so no mob gets a value worked out before
        // the reload; the index is refilled by onServerTick on the following ticks.
        PLAYER_INDEX.clear();
    }

    /**
     * Besides reloading, walks every entity in every level and re-evaluates each Mob, so live mobs
     * pick up a raised minimum or a changed boss flag at once. With a null server only the reload
     * happens.
     */
    public static void reloadEntityConfig(MinecraftServer server) {
        reloadEntityConfig();
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) { // getAllLevels
            for (Entity entity : level.m_8583_()) { // getAllEntities
                if (entity instanceof Mob mob) {
                    // refreshMobDifficultyIfNeeded skips event mobs, blacklisted types and mobs
                    // whose saved values still satisfy the new config, so most mobs are left
                    // untouched.
                    refreshMobDifficultyIfNeeded(mob, level);
                }
            }
        }
    }

    /**
     * Creates the directory tree first. When the jar lacks the default resource, an empty JSON
     * object is written instead, which parses to a config with no entries.
     */
    private static void extractDefaultFromJar() throws IOException {
        Files.createDirectories(CONFIG_DIR);
        try (InputStream resourceStream = MobLevelHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream == null) {
                Files.writeString(CONFIG_PATH, "{}");
                return;
            }
            // REPLACE_EXISTING keeps the copy from failing if the file appeared between the
            // existence check and this call.
            Files.copy(resourceStream, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Parses the bundled default straight from the jar without touching the disk copy. A missing
     * resource or an IOException leaves the maps empty and configLoaded false.
     */
    private static void loadFromJarDirectly() {
        try (InputStream resourceStream = MobLevelHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(resourceStream)).getAsJsonObject();
                parseEntityConfig(json);
                configLoaded = true;
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Accepts either a root with an "entities" object or a flat root whose keys are entity ids.
     * Each value must be an object with an optional "difficulty" name and "boss" flag; any entry
     * that throws, such as a "replace": false primitive sitting in a flat root, is skipped on its
     * own.
     */
    private static void parseEntityConfig(JsonObject json) {
        JsonObject entities = json.has("entities") ? json.getAsJsonObject("entities") : json;
        for (Map.Entry<String, JsonElement> entry : entities.entrySet()) {
            try {
                ResourceLocation entityId = new ResourceLocation(entry.getKey());
                JsonObject data = entry.getValue().getAsJsonObject();

                // An absent or unknown difficulty name leaves the minimum at 0, and the entry is
                // still recorded, so the id maps to 0 rather than being missing.
                int minDifficulty = 0;
                if (data.has("difficulty")) {
                    String diffName = data.get("difficulty").getAsString();
                    Difficulty difficulty = Difficulty.byName(diffName);
                    if (difficulty != null) {
                        minDifficulty = difficulty.getId();
                    }
                }
                boolean isBoss = data.has("boss") && data.get("boss").getAsBoolean();
                ENTITY_MIN_DIFFICULTY.put(entityId, minDifficulty);
                if (isBoss) {
                    ENTITY_IS_BOSS.put(entityId, true);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Read-modify-write of the disk file, synchronized so two callers cannot interleave their
     * writes. Returns false, after printing the stack trace, on any I/O or JSON failure; on
     * success the maps are reloaded, but live mobs are not re-evaluated.
     */
    public static synchronized boolean setEntityConfig(ResourceLocation entityId, Difficulty difficulty, boolean boss) {
        try {
            Files.createDirectories(CONFIG_DIR);
            JsonObject root;
            if (Files.exists(CONFIG_PATH)) {
                try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                }
            } else {
                root = new JsonObject();
            }
            // The "replace" flag is only added when absent; parseEntityConfig never reads it
            // because, once "entities" exists, the parser reads that object instead of the root.
            if (!root.has("replace")) root.addProperty("replace", false);
            JsonObject entities;
            if (root.has("entities") && root.get("entities").isJsonObject()) {
                entities = root.getAsJsonObject("entities");
            } else {
                entities = new JsonObject();
                // Entries listed at the root move under "entities", which the parser then reads
                // instead of the root.
                for (String key : new ArrayList<>(root.keySet())) if (root.get(key).isJsonObject()) entities.add(key, root.remove(key));
                root.add("entities", entities);
            }
            // Replaces any existing entry for this id wholesale, so fields other than difficulty
            // and boss are dropped. The difficulty is written by name, the form parseEntityConfig
            // resolves through Difficulty.byName.
            JsonObject entry = new JsonObject();
            entry.addProperty("difficulty", difficulty.getName());
            entry.addProperty("boss", boss);
            entities.add(entityId.toString(), entry);
            // The whole tree is rewritten pretty-printed, then reloaded so the maps match what is
            // now on disk.
            Files.writeString(CONFIG_PATH, new GsonBuilder().setPrettyPrinting().create().toJson(root));
            reloadEntityConfig();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Types absent from the JSON resolve to 0, and that 0 is cached too, so each type hits the id
     * map only once per load.
     */
    private static int getEntityMinDifficulty(EntityType<?> entityType) {
        if (!configLoaded) loadEntityConfig();
        return ENTITY_MIN_BY_TYPE.computeIfAbsent(entityType, type -> ENTITY_MIN_DIFFICULTY.getOrDefault(EntityType.m_20613_(type), 0));
    }

    private static boolean isEntityBoss(EntityType<?> entityType) {
        if (!configLoaded) loadEntityConfig();
        // A boss in either part's entity file is a boss.
        return ENTITY_BOSS_BY_TYPE.computeIfAbsent(entityType, type -> ENTITY_IS_BOSS.getOrDefault(EntityType.m_20613_(type), false))
                || isBossFromJson(EntityType.m_20613_(entityType).toString());
    }

    /**
     * Caches LevelingRankConfig's blacklist answer per type; the cache is only emptied by
     * loadEntityConfig, so a blacklist change needs an entity-config reload to reach types already
     * seen.
     */
    private static boolean isEntityBlacklistedCached(EntityType<?> entityType) {
        return ENTITY_BLACKLIST_BY_TYPE.computeIfAbsent(entityType, LevelingRankConfig::isEntityBlacklisted);
    }

    /**
     * Keyed by the dimension's id; combined with the per-entity minimum by taking the larger one.
     */
    private static int getDimensionMinDifficulty(ServerLevel level) {
        return LevelingRankConfig.getMobMinDifficultyForDimension(level.m_46472_().m_135782_());
    }

    /**
     * A player without the difficulty capability counts as 0, the lowest value the dynamic search
     * starts from.
     */
    private static int getPlayerDifficulty(Player player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                .map(cap -> cap.getCurrentDifficulty())
                .orElse(0);
    }

    // ==================== DYNAMIC DIFFICULTY (chunk influence radius) ====================

    private static final int INFLUENCE_RADIUS_CHUNKS = 8;
    private static final int FALLBACK_SEARCH_RADIUS_CHUNKS = 8;
    /**
     * Every 2400 ticks that onServerTick counts, the chunk cache and player index are discarded
     * entirely; cached chunk answers otherwise live for 40 ticks.
     */
    private static final int FULL_REBUILD_INTERVAL_TICKS = 2400;
    private static final int CACHE_TTL_TICKS = 40;
    /**
     * Players within 8 blocks horizontally of the mob count as local; compared as the square, 64.
     */
    private static final double CLOSE_PLAYER_RADIUS_BLOCKS = 8.0;
    private static final double CLOSE_PLAYER_RADIUS_BLOCKS_SQ = CLOSE_PLAYER_RADIUS_BLOCKS * CLOSE_PLAYER_RADIUS_BLOCKS;

    /**
     * Written each server tick by onServerTick with every live player's dimension, chunk and
     * difficulty, and queried by getFinalMobDifficulty for the largest difficulty within a chunk
     * radius.
     */
    private static final PlayerInfluenceIndex PLAYER_INDEX = new PlayerInfluenceIndex();

    /**
     * Dimension id, then packed chunk key, to the player-derived difficulty worked out for that
     * chunk. The entity and dimension minimums are not stored, so mobs of different types in one
     * chunk share the entry and each still applies its own minimum.
     */
    private static final Map<ResourceLocation, Map<Long, CachedDifficulty>> CHUNK_CACHE = new ConcurrentHashMap<>();

    private static int tickCounter = 0;

    /**
     * expiryTick is in the same server tick count that getFinalMobDifficulty and onServerTick read
     * as now.
     */
    private record CachedDifficulty(int value, long expiryTick) {}

    public static int getInfluenceRadiusChunks() {
        return INFLUENCE_RADIUS_CHUNKS;
    }

    /**
     * Null-safe, so death and hurt handlers can call it without checking the entity first.
     */
    private static boolean isChallengeEventMob(LivingEntity entity) {
        return entity != null && entity.getPersistentData().m_128403_(EVENT_MOB_KEY);
    }

    /**
     * Returns false for blacklisted mobs, true for mobs never processed, true when the saved boss
     * flag differs from the config, and otherwise true only when the saved difficulty is below
     * max(entity minimum, dimension minimum). A missing saved value reads as -1, below any minimum
     * of 0 or more. Example: saved 2, entity minimum 3, dimension minimum 1 gives 3, so 2 is
     * refreshed; a saved value above a later-lowered minimum is kept.
     */
    private static boolean needsDifficultyRefresh(Mob mob, ServerLevel level) {
        CompoundTag data = mob.getPersistentData();

        if (data.m_128471_(BLACKLISTED_KEY)) return false;

        final boolean configuredBoss = isEntityBoss(mob.m_6095_());
        final int configuredMinimum = Math.max(getEntityMinDifficulty(mob.m_6095_()), getDimensionMinDifficulty(level));
        final boolean savedBoss = data.m_128471_(IS_BOSS_KEY);
        final int savedDifficulty = data.m_128441_(SPAWN_DIFFICULTY_KEY) ? data.m_128451_(SPAWN_DIFFICULTY_KEY) : -1;

        if (!data.m_128471_(PROCESSED_KEY)) return true;
        if (savedBoss != configuredBoss) return true;
        return savedDifficulty < configuredMinimum;
    }

    private static void refreshMobDifficultyIfNeeded(Mob mob, ServerLevel level) {
        CompoundTag data = mob.getPersistentData();
        // Event mobs keep whatever the challenge code gave them, both on join and on a config
        // reload.
        if (data.m_128403_(EVENT_MOB_KEY)) return;
        // The blacklisted flag makes later checks here and in the hurt and death handlers stop
        // early without consulting the config again.
        if (isEntityBlacklistedCached(mob.m_6095_())) {
            data.m_128379_(BLACKLISTED_KEY, true);
            return;
        }

        if (!needsDifficultyRefresh(mob, level)) return;

        final boolean isBoss = isEntityBoss(mob.m_6095_());
        data.m_128379_(IS_BOSS_KEY, isBoss);

        // getBaseHealth returns the saved base when one exists, so a refresh scales from the first
        // recorded base and not from a health already multiplied by an earlier difficulty.
        final double baseHealth = getBaseHealth(mob);
        data.m_128347_(BASE_HEALTH_KEY, baseHealth);

        int finalDifficulty = getFinalMobDifficulty(mob, level);

        // Stats are applied before the difficulty is saved; the Enemy test picks hostile or
        // neutral handling inside DifficultyManager.
        DifficultyManager.applyDifficultyStatsToMob(mob, finalDifficulty, baseHealth, mob instanceof Enemy, isBoss);

        // The SPAWN value feeds kill points in onMobDeath and the boss gap in
        // onBossProtectedDamage; the LEVEL value feeds projectile damage scaling in
        // onProjectileDamage.
        data.m_128405_(SPAWN_DIFFICULTY_KEY, finalDifficulty);
        data.m_128405_(LEVEL_DIFFICULTY_KEY, finalDifficulty);
        data.m_128379_(PROCESSED_KEY, true);
        // Clearing the flag re-arms fixHealthAfterModifiers for this refresh, which sets it back
        // to true once it has run.
        data.m_128379_(HEALTH_FIXED_KEY, false);

        // Queued for the next server tick rather than run now, so the health check sees the
        // attributes as they stand after the join handlers have finished with this mob.
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 1, () -> fixHealthAfterModifiers(mob, finalDifficulty, baseHealth, isBoss)));

        saveAppliedEffects(mob);
    }

    /**
     * Result is max(entity minimum, dimension minimum, player part). With dynamic difficulty off
     * only the minimums count. The player part is the highest difficulty among players in the
     * index query, then among live players in the level who are near enough, then, if everything
     * is still 0, the highest in the whole level.
     */
    private static int getFinalMobDifficulty(Mob mob, ServerLevel level) {
        final int entityMinDifficulty = getEntityMinDifficulty(mob.m_6095_());
        final int dimensionMinDifficulty = getDimensionMinDifficulty(level);
        final int minimumDifficulty = Math.max(entityMinDifficulty, dimensionMinDifficulty);

        if (!LevelingRankConfig.isDynamicMobDifficultyEnabled()) {
            return minimumDifficulty;
        }

        final ChunkPos chunkPos = new ChunkPos(mob.m_20183_());
        final ResourceLocation dim = level.m_46472_().m_135782_();
        // Packs the chunk's x and z into one long so a single map lookup finds the chunk.
        final long chunkKey = ChunkPos.m_45589_(chunkPos.f_45578_, chunkPos.f_45579_);
        final long now = level.m_7654_().m_129921_();

        final Map<Long, CachedDifficulty> dimCache = CHUNK_CACHE.get(dim);
        if (dimCache != null) {
            final CachedDifficulty cached = dimCache.get(chunkKey);
            // Strictly greater than now, so an entry stored at tick 100 with a TTL of 40 is used
            // up to tick 139 and recomputed at 140.
            if (cached != null && cached.expiryTick() > now) {
                return Math.max(minimumDifficulty, cached.value());
            }
        }

        // 1) Joueurs en ligne dans le rayon (utilise index)
        int localPlayerDifficulty = 0;
        // One-element array because the lambda below can only change state held outside it through
        // a reference, not a plain local.
        final int[] maxDiff = new int[]{0};

        PLAYER_INDEX.query(dim, chunkPos.f_45578_, chunkPos.f_45579_, INFLUENCE_RADIUS_CHUNKS, diff -> {
            if (diff > maxDiff[0]) {
                maxDiff[0] = diff;
            }
        });
        localPlayerDifficulty = Math.max(localPlayerDifficulty, maxDiff[0]);

        // 2) Joueurs du niveau proches du mob
        final ChunkPos mobChunk = chunkPos;
        // Fresh scan of the level's players, covering anyone not yet in the index. Players at or
        // below the current best are skipped. The three tests below all accept the same value, and
        // any player in the same chunk or within 8 blocks is also inside the 8-chunk square, so a
        // player counts when their chunk is within 8 on both axes: mob chunk (0,0) accepts a
        // player in (8,-3) but not (9,0).
        for (ServerPlayer p : level.m_6907_()) {
            if (p == null || !p.m_6084_()) continue;

            final int pDiff = getPlayerDifficulty(p);
            if (pDiff <= localPlayerDifficulty) continue;
            final ChunkPos pChunk = p.m_146902_();
            if (pChunk.f_45578_ == mobChunk.f_45578_ && pChunk.f_45579_ == mobChunk.f_45579_) {
                localPlayerDifficulty = pDiff;
                continue;
            }

            final double dx = p.m_20185_() - mob.m_20185_();
            final double dz = p.m_20189_() - mob.m_20189_();
            final double distSq = dx * dx + dz * dz;
            if (distSq <= CLOSE_PLAYER_RADIUS_BLOCKS_SQ) {
                localPlayerDifficulty = pDiff;
                continue;
            }

            if (Math.abs(pChunk.f_45578_ - mobChunk.f_45578_) <= INFLUENCE_RADIUS_CHUNKS
                    && Math.abs(pChunk.f_45579_ - mobChunk.f_45579_) <= INFLUENCE_RADIUS_CHUNKS) {
                localPlayerDifficulty = pDiff;
            }
        }

        // 3) Repli : difficulté maximale des joueurs du niveau
        int resolvedDifficulty = localPlayerDifficulty;
        // Only when both the minimum and the local result are 0 or less and the level has players.
        // Example: minimum 0, nobody nearby, live players elsewhere at 1 and 3 gives 3.
        if (Math.max(minimumDifficulty, resolvedDifficulty) <= 0 && !level.m_6907_().isEmpty()) {
            int maxLevelDiff = 0;
            for (ServerPlayer p : level.m_6907_()) {
                if (p == null || !p.m_6084_()) continue;
                int pd = getPlayerDifficulty(p);
                if (pd > maxLevelDiff) maxLevelDiff = pd;
            }
            resolvedDifficulty = Math.max(resolvedDifficulty, maxLevelDiff);
        }

        // The stored value already includes the level-wide fallback, so for the next 40 ticks mobs
        // joining this chunk reuse it without scanning players.
        Map<Long, CachedDifficulty> finalDimCache = CHUNK_CACHE.computeIfAbsent(dim, d -> new ConcurrentHashMap<>());
        finalDimCache.put(chunkKey, new CachedDifficulty(resolvedDifficulty, now + CACHE_TTL_TICKS));

        return Math.max(minimumDifficulty, resolvedDifficulty);
    }

    /**
     * Records each active effect as its registry id, amplifier plus one and remaining duration.
     * When the mob has no effects nothing is written, and any list stored earlier stays in place.
     */
    private static void saveAppliedEffects(Mob mob) {
        ListTag effectsList = new ListTag();
        for (MobEffectInstance effect : mob.m_21220_()) { // getActiveEffects
            CompoundTag effectTag = new CompoundTag();
            ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(effect.m_19544_());
            if (effectId != null) {
                effectTag.m_128359_("id", effectId.toString());
            }
            effectTag.m_128405_("level", effect.m_19564_() + 1); // getAmplifier + 1
            effectTag.m_128405_("duration", effect.m_19557_()); // getDuration
            effectsList.add(effectTag);
        }
        if (!effectsList.isEmpty()) {
            mob.getPersistentData().m_128365_("levelingrank_effects", effectsList);
        }
    }

    /**
     * A saved base wins; a mob with no max-health attribute gets 1.0. The attribute's base value
     * is floored at 1.0 so a later multiplier never starts from zero.
     */
    private static double getBaseHealth(Mob mob) {
        if (mob.getPersistentData().m_128441_(BASE_HEALTH_KEY)) {
            return mob.getPersistentData().m_128459_(BASE_HEALTH_KEY);
        }

        if (mob.m_21051_(Attributes.f_22276_) == null) return 1.0;

        // The base value holds no modifiers: it is the true base already.
        double baseValue = mob.m_21172_(Attributes.f_22276_);

        // Never below 1.0.
        return Math.max(baseValue, 1.0);
    }

    /**
     * Runs once per refresh from the queued task. A mob that is no longer alive is skipped and its
     * fixed flag stays false, and the task is not queued again.
     */
    private static void fixHealthAfterModifiers(Mob mob, int difficulty, double baseHealth, boolean isBoss) {
        if (!mob.m_6084_()) return;

        CompoundTag data = mob.getPersistentData();
        if (data.m_128471_(HEALTH_FIXED_KEY)) return;

        final double mult = isBoss
                ? DifficultyManager.getBossHealthMultiplier(difficulty)
                : DifficultyManager.getHealthMultiplier(difficulty);

        // For example, base 20 with multiplier 1.5 gives an expected maximum of 30. When it is off
        // by more than 0.1, the base value goes back to baseHealth: the multiplier modifier stays
        // on it, and other modifiers (the level health bonus) count as well.
        final double expectedMaxHealth = Math.max(1.0, baseHealth * mult);
        double currentMax = mob.m_21233_();

        if (Math.abs(currentMax - expectedMaxHealth) > 0.1 && mob.m_21051_(Attributes.f_22276_) != null) {
            mob.m_21051_(Attributes.f_22276_).m_22100_(baseHealth);
            currentMax = mob.m_21233_();
        }

        // Health is set to the resulting maximum, but never below 2.0, so a mob with a tiny
        // maximum still starts with 2 health.
        final float finalHealth = (float) Math.max(2.0, currentMax);
        mob.m_21153_(finalHealth);

        data.m_128379_(HEALTH_FIXED_KEY, true);
    }

    /**
     * Entity entries from the shared restriction data, keyed by id string; their values may be
     * maps carrying "min", "max" and "boss". Read by isBossFromJson, canGiveXP and
     * getFinalMobLevel.
     */
    private static final JsonRestrictionUtil.RestrictionData ENTITY_LEVELS_DATA = JsonRestrictionUtil.forType("entity");
    /**
     * One shared generator for the powerful and special-elite rolls in getFinalMobLevel.
     */
    private static final Random LEVEL_RANDOM = new Random();

    /**
     * Any non-player living entity counts, passive animals included, unless its id is on the
     * life-bonus blacklist. Used to gate knockback, regen, hit tracking and name display.
     */
    private static boolean isLevelledMob(LivingEntity entity) {
        if (entity instanceof Player) return false;
        String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        if (LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId)) {
            return false;
        }
        return true;
    }
    // ЭТОТ ХЕЛПЕР БУДЕТ ПРОВЕРЯТЬ JSON САМОСТОЯТЕЛЬНО
    private static boolean isBossFromJson(String entityId) {
        // Only a map value with a "boss" key can make this true; a Boolean is used as is, anything
        // else goes through Boolean.parseBoolean, so the string "TRUE" counts and "yes" does not.
        Object data = ENTITY_LEVELS_DATA.items.get(entityId);
        if (data instanceof java.util.Map) {
            java.util.Map<?, ?> m = (java.util.Map<?, ?>) data;
            if (m.containsKey("boss")) {
                Object bossObj = m.get("boss");
                if (bossObj instanceof Boolean) return (Boolean) bossObj;
                return Boolean.parseBoolean(bossObj.toString());
            }
        }
        return false;
    }


    /**
     * The life-bonus blacklist overrides everything. Otherwise any Monster qualifies, and so does
     * any type listed in the entity restriction data, whatever its entry holds.
     */
    private static boolean canGiveXP(LivingEntity entity) {
        // Если моб в черном списке, он НИКОГДА не дает опыт.
        String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        if (LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId)) {
            return false;
        }
        // Враждебные мобы и мобы из JSON дают опыт.
        return isHostileMob(entity) || ENTITY_LEVELS_DATA.items.containsKey(entityId);
    }

    private static boolean isHostileMob(LivingEntity entity) {
        return entity instanceof Monster;
    }

    /**
     * Reads the level range from the restriction data, defaulting to 1 and the configured maximum,
     * takes the strongest player level nearby, maps it to a candidate level, clamps it to the
     * range, then may raise it with a powerful roll. Also writes the powerful and special-elite
     * flags.
     */
    private static int getFinalMobLevel(LivingEntity mob, ServerLevel serverLevel) {
        String key = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        Object rangeObj = ENTITY_LEVELS_DATA.items.get(key);
        int minLvl = 1;
        int maxLvl = LevelingRankConfig.getMaxLevel();

        // Чтение min/max из JSON
        if (rangeObj instanceof Map<?, ?> rangeMap) {
            if (rangeMap.containsKey("min")) {
                Object minObj = rangeMap.get("min");
                try {
                    // Accepts JSON numbers or numeric strings, truncating fractions: "12.7" gives
                    // 12. Anything unparsable falls back to 1.
                    minLvl = minObj instanceof Number ? ((Number) minObj).intValue() : (int) Double.parseDouble(minObj.toString());
                } catch (Exception ignored) { minLvl = 1; }
            }
            if (rangeMap.containsKey("max")) {
                Object maxObj = rangeMap.get("max");
                try {
                    int jsonMax = maxObj instanceof Number ? ((Number) maxObj).intValue() : (int) Double.parseDouble(maxObj.toString());
                    // A JSON max can only lower the configured maximum, never raise it.
                    maxLvl = Math.min(LevelingRankConfig.getMaxLevel(), jsonMax);
                } catch (Exception ignored) { maxLvl = LevelingRankConfig.getMaxLevel(); }
            }
        }

        // 1. Радиус поиска игроков вокруг моба
        double searchRadius = 64.0D;
        // The mob's bounding box grown by 64 blocks on each side, so this is a box search, not a
        // sphere.
        List<ServerPlayer> nearbyPlayers = serverLevel.m_45976_(ServerPlayer.class, mob.m_20191_().m_82400_(searchRadius));

        // Starting from the range minimum means a weaker player can never pull the result below
        // it.
        int strongestNearby = minLvl; // Начальное значение - минимальный уровень из JSON

        // 2. Если игроки рядом нашлись, ищем самого сильного из них.
        if (!nearbyPlayers.isEmpty()) {
            for (ServerPlayer player : nearbyPlayers) {
                int lvl = getPlayerLevel(player);
                if (lvl > strongestNearby) {
                    strongestNearby = lvl;
                }
            }
        } else {
            // 3. Если рядом никого нет, берём ближайшего игрока в измерении.
            List<ServerPlayer> dimPlayers = serverLevel.m_6907_();
            double minDist = Double.MAX_VALUE;
            ServerPlayer nearestPlayer = null;
            BlockPos mobPos = mob.m_20183_();
            for (ServerPlayer player : dimPlayers) {
                double dist = player.m_20183_().m_123331_(mobPos);
                if (dist < minDist) {
                    minDist = dist;
                    nearestPlayer = player;
                }
            }
            if (nearestPlayer != null) {
                int lvl = getPlayerLevel(nearestPlayer);
                if (lvl > strongestNearby) {
                    strongestNearby = lvl;
                }
            }
        }

        // До 10 уровня - как у игрока, выше - до +5 к уровню игрока, в пределах min/max
        int candidate;
        // At level 10 or below the mob matches the player; above, it is the player plus 5, capped
        // by the range maximum. Then clamped: strongest 8 gives 8; strongest 15 with max 100 gives
        // 20; with max 18 gives 18. If the JSON min exceeds the max, the outer Math.max makes the
        // min win: min 50, max 40 gives 50.
        if (strongestNearby <= 10) {
            candidate = strongestNearby;
        } else {
            int maxOverPlayer = strongestNearby + 5;
            candidate = Math.min(maxOverPlayer, maxLvl);
        }
        int finalLevel = Math.max(minLvl, Math.min(candidate, maxLvl));

        // Шанс на усиленного моба
        boolean canBePowerful = (mob instanceof net.minecraft.world.entity.monster.Monster && strongestNearby > 10);
        boolean isPowerful = false;
        if (canBePowerful && LEVEL_RANDOM.nextInt(8) == 0) {
            int powerfulBonus = 1 + LEVEL_RANDOM.nextInt(4);
            int powerfulCap = strongestNearby + 6;
            finalLevel = Math.min(Math.min(powerfulCap, maxLvl), finalLevel + powerfulBonus);
            isPowerful = true;
        }
        // Written on every call, false when the roll failed, so a recomputed level also clears an
        // older powerful flag.
        mob.getPersistentData().m_128379_("levelingrank_is_powerful", isPowerful);
        boolean isSpecial = false;
        // 30 percent of powerful mobs become special elites, which doubles their XP in
        // onMobDeathLevel. This flag is only ever set to true here.
        if (isPowerful && LEVEL_RANDOM.nextInt(100) < 30) {
            isSpecial = true;
            mob.getPersistentData().m_128379_("levelingrank_is_special_elite", true);
        }
        return finalLevel;
    }

    /**
     * Players without the level capability count as level 1, the same default mobs use.
     */
    private static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }

    private static int getMobLevel(LivingEntity mob) {
        return mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }

    public static boolean shouldShowLevelName(LivingEntity entity) {
        // Проверка на "не игрок" и основную валидность моба
        return isLevelledMob(entity);
    }

        // Применяет бонусы к здоровью и атаке по уровню моба
    private static void applyAllBonuses(LivingEntity mob, int level, boolean isBoss) {
        // ★★★ ПРОВЕРКА ЧЕРНОГО СПИСКА ★★★
        String entityId = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        // The blacklist only stops the health bonus; the attack bonus below is still applied to
        // blacklisted types.
        boolean skipLifeBonus = LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId);

        // Бонус к здоровью
        if (!skipLifeBonus) {
            AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
            if (healthAttr != null) {
                // A name-based UUID is the same on every call, so removing the old modifier by
                // that id before adding keeps exactly one bonus per mob across rejoins and
                // reloads.
                UUID hpModId = UUID.nameUUIDFromBytes("levelingrank_hp_bonus".getBytes());
                AttributeModifier oldHpMod = healthAttr.m_22111_(hpModId);
                if (oldHpMod != null) healthAttr.m_22130_(oldHpMod);

                double baseHp = mob.getPersistentData().m_128459_("levelingrank_base_health");
                // A missing base-health tag reads as 0, so values of 1.0 or less fall back to 20.
                // Example with a scale of 0.05 at level 10: 20 × 0.05 × 10 = 10 added to max
                // health.
                if (baseHp <= 1.0) baseHp = 20.0;
                double lifeScale = isBoss ? LevelingRankConfig.LIFE_BONUS_SCALE_BOSS.get() : LevelingRankConfig.LIFE_BONUS_SCALE.get();
                double bonusHp = baseHp * lifeScale * level;

                healthAttr.m_22125_(new AttributeModifier(hpModId, "levelingrank_hp_bonus", bonusHp, AttributeModifier.Operation.ADDITION));
                // The attribute value, with the new modifier counted, is passed to the mob here;
                // onMobSpawnLevel restores the saved health afterwards for mobs read from disk.
                mob.m_5634_((float) healthAttr.m_22135_());
            }
        }

        // Бонус к атаке (если включен)
        if (LevelingRankConfig.ENABLE_ATTACK_BONUS.get()) {
            AttributeInstance attackAttr = mob.m_21051_(Attributes.f_22281_);
            if (attackAttr != null) {
                UUID atkModId = UUID.nameUUIDFromBytes("levelingrank_attack_bonus".getBytes());
                AttributeModifier oldAtkMod = attackAttr.m_22111_(atkModId);
                if (oldAtkMod != null) attackAttr.m_22130_(oldAtkMod);

                // A missing base-attack tag reads as 0 and gives no bonus. Bosses get a flat extra
                // half of the base, not scaled by level: base 4, scale 0.1, level 10 gives 4, and
                // a boss gets 6.
                double baseAttack = mob.getPersistentData().m_128459_("levelingrank_base_attack");
                double attackScale = LevelingRankConfig.ATTACK_BONUS_SCALE.get();
                double bonusAttack = baseAttack * attackScale * level;
                if (isBoss) bonusAttack += baseAttack * 0.5;

                attackAttr.m_22125_(new AttributeModifier(atkModId, "levelingrank_attack_bonus", bonusAttack, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /**
     * Runs on the FORGE bus and holds every gameplay handler; several subscribe to the same event,
     * and nothing here sets the order in which they run.
     */
    @Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase does work, so the index updates once per server tick; with
            // dynamic difficulty off nothing here runs, including the counter.
            if (event.phase != TickEvent.Phase.END) return;
            if (!LevelingRankConfig.isDynamicMobDifficultyEnabled()) return;

            final MinecraftServer server = event.getServer();

            // Mise à jour de l'index des joueurs
            PLAYER_INDEX.tick();
            // Every live player in every level is pushed into the index each tick with their
            // current chunk and difficulty, keyed by their UUID.
            for (ServerLevel level : server.m_129785_()) {
                final ResourceLocation dim = level.m_46472_().m_135782_();
                for (ServerPlayer player : level.m_6907_()) {
                    if (player == null || !player.m_6084_()) continue;
                    final ChunkPos cp = player.m_146902_();
                    final int diff = getPlayerDifficulty(player);
                    PLAYER_INDEX.update(dim, player.m_20148_(), cp.f_45578_, cp.f_45579_, diff);
                }
            }

            // Nettoyage du cache
            final long now = server.m_129921_();
            // Every 100 ticks expired chunk entries are pruned; the check is strictly less than
            // now, so an entry expiring exactly now waits for the next sweep.
            if ((now % 100L) == 0L) {
                for (Map<Long, CachedDifficulty> dimCache : CHUNK_CACHE.values()) {
                    dimCache.entrySet().removeIf(e -> e.getValue().expiryTick() < now);
                }
            }

            // Réinitialisation complète périodique du cache et de l'index
            tickCounter++;
            // The counter only advances on ticks where dynamic difficulty is on, so the full reset
            // comes after 2400 such ticks, not 2400 wall-clock ticks.
            if (tickCounter >= FULL_REBUILD_INTERVAL_TICKS) {
                tickCounter = 0;
                CHUNK_CACHE.clear();
                PLAYER_INDEX.clear();
            }
        }

        @SubscribeEvent
        public static void onMobSpawn(EntityJoinLevelEvent event) {
            Entity entity = event.getEntity();
            // Only Mob instances on a server level get a difficulty; other living entities still
            // get a level through onMobSpawnLevel.
            if (!(entity instanceof Mob mob)) return;
            if (entity instanceof Player) return;
            if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
            if (event.getLevel().m_5776_()) return;

            CompoundTag data = mob.getPersistentData();
            // Event mobs and blacklisted types stop here, before any config lookup or stat change.
            if (data.m_128403_(EVENT_MOB_KEY)) return;

            if (isEntityBlacklistedCached(mob.m_6095_())) {
                data.m_128379_(BLACKLISTED_KEY, true);
                return;
            }

            // Covers both fresh spawns and mobs loaded from disk; needsDifficultyRefresh decides
            // whether a loaded mob's saved values still hold.
            refreshMobDifficultyIfNeeded(mob, serverLevel);
        }

        @SubscribeEvent
        public static void onMobDeath(LivingDeathEvent event) {
            // Difficulty-side death handling: points for the killer and mission kills for the
            // killer and nearby allies. Level XP is paid separately by onMobDeathLevel.
            if (event.getEntity().m_9236_().m_5776_()) return;
            if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;

            LivingEntity mob = event.getEntity();
            CompoundTag data = mob.getPersistentData();

            // ── Resolve killer (real player or summon/pet belonging to a player) ──
            ServerPlayer killer = resolveResponsiblePlayer(event);

            // ── Event/challenge mobs: handled by dedicated manager and should never grant normal XP/kills ──
            if (isChallengeEventMob(mob)) {
                // Challenge deaths are reported even when no player is responsible, and never fall
                // through to normal points.
                ChallengeEventManager.notifyMobKilled(serverLevel, mob, killer);
                return;
            }

            // ── Guard rails for normal leveling progression ──
            if (killer == null) return;
            if (data.m_128471_(BLACKLISTED_KEY)) return;

            final boolean isEnemy = mob instanceof Enemy;
            // A mob never processed by the difficulty system counts as difficulty 0 for points.
            final int mobDifficulty = data.m_128441_(SPAWN_DIFFICULTY_KEY) ? data.m_128451_(SPAWN_DIFFICULTY_KEY) : 0;
            final boolean isBoss = data.m_128471_(IS_BOSS_KEY);
            final ResourceLocation killedEntityId = EntityType.m_20613_(mob.m_6095_());
            if (killedEntityId == null) return;

            LevelingRankMod.LOGGER.info("Mob killed: {} by {}", killedEntityId, killer.m_7755_().getString());

            if (isEnemy) {
                final int basePoints = DifficultyManager.calculateXPoints(killer, mob, mobDifficulty);
                // Only Enemy mobs give points; bosses give one and a half times, truncated: 7
                // becomes 10.
                final int killerPoints = isBoss ? (int) (basePoints * 1.5) : basePoints;
                killer.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                        .ifPresent(cap -> cap.addXPoints(killerPoints));
            }

            // Le dernier coup doit toujours pouvoir valider l'objectif actif du tueur.
            killer.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                    .ifPresent(killerData -> {
                        String activeMission = killerData.getActiveRequiredEntityId();
                        LevelingRankMod.LOGGER.info("Active mission for {}: {}", killer.m_7755_().getString(), activeMission);
                        LevelingRankMod.LOGGER.info("Killed entity: {}", killedEntityId);
                        killerData.addKillIfMatchesActiveMission(killedEntityId.toString());
                    });

            // Les alliés proches peuvent recevoir le kill, mais ne reçoivent jamais l'XP.
            for (ServerPlayer otherPlayer : serverLevel.m_6907_()) {
                if (otherPlayer == null || !otherPlayer.m_6084_()) continue;
                if (otherPlayer.m_20148_().equals(killer.m_20148_())) continue;
                if (!isEligibleForSharedMissionCredit(otherPlayer, mob)) continue;
                if (!hasMatchingActiveKillRequirement(otherPlayer, killedEntityId)) continue;

                otherPlayer.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                        .ifPresent(cap -> cap.addKillIfMatchesActiveMission(killedEntityId.toString()));
            }
        }

        /**
         * Resolves the responsible player from a DamageSource.
         * Checks in order: source entity -> direct entity -> owner of the direct entity -> owner of the source entity.
         */
        private static ServerPlayer resolveResponsiblePlayer(LivingDeathEvent event) {
            // Players are checked first, then owners, so a player who shot a projectile is found
            // both as its source and as its owner.
            Entity directEntity = event.getSource().m_7640_();
            Entity sourceEntity = event.getSource().m_7639_();

            if (sourceEntity instanceof ServerPlayer player) return player;
            if (directEntity instanceof ServerPlayer player) return player;

            // Shooter of a projectile, or owner of a tamed/owned pet
            Entity ownerFromDirect = getOwnerIfAny(directEntity);
            // Only one owner step is taken: a projectile fired by a pet whose owner is a player is
            // not traced back to that player.
            if (ownerFromDirect instanceof ServerPlayer player) return player;

            Entity ownerFromSource = getOwnerIfAny(sourceEntity);
            if (ownerFromSource instanceof ServerPlayer player) return player;

            return null;
        }

        /**
         * Projectiles give their owner, tamed animals and other ownable entities give their owner;
         * TamableAnimal is tested first. Anything else, or null, gives null.
         */
        private static Entity getOwnerIfAny(Entity entity) {
            if (entity == null) return null;
            if (entity instanceof Projectile projectile) {
                return projectile.m_19749_();
            }
            if (entity instanceof TamableAnimal tamable) {
                return tamable.m_269323_();
            }
            if (entity instanceof OwnableEntity ownable) {
                return ownable.m_269323_();
            }
            return null;
        }

        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) return;

            LivingEntity entity = event.getEntity();
            if (!(entity instanceof Mob mob)) return;
            if (entity instanceof Player) return;
            CompoundTag data = mob.getPersistentData();
            if (isChallengeEventMob(mob)) return;
            if (data.m_128471_(BLACKLISTED_KEY)) return;
            if (!(mob instanceof Enemy)) return;
        }

        @SubscribeEvent
        public static void onProjectileDamage(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) return;
            // Damage matching this damage-type tag is left alone.
            if (event.getSource().m_269533_(DamageTypeTags.f_268415_)) return;

            Entity direct = event.getSource().m_7640_();
            if (!(direct instanceof Projectile)) return;

            Entity attacker = getOwnerIfAny(direct);
            // Only projectiles whose owner is an Enemy Mob are scaled, and only when that mob
            // carries a non-negative saved difficulty. Example: a multiplier of 1.5 turns 6 damage
            // into 9.
            if (!(attacker instanceof Mob mobAttacker)) return;
            if (!(mobAttacker instanceof Enemy)) return;

            CompoundTag data = mobAttacker.getPersistentData();
            if (!data.m_128441_(LEVEL_DIFFICULTY_KEY)) return;

            int difficulty = data.m_128451_(LEVEL_DIFFICULTY_KEY);
            if (difficulty < 0) return;

            float mult = (float) DifficultyManager.getDamageMultiplier(difficulty);
            event.setAmount(event.getAmount() * mult);
        }

        @SubscribeEvent
        public static void onBossProtectedDamage(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) return;
            // Cuts damage to boss mobs from players whose difficulty is below the boss's,
            // including damage dealt through projectiles or pets. Event and blacklisted mobs are
            // left alone.
            if (!(event.getEntity() instanceof Mob mob)) return;

            CompoundTag data = mob.getPersistentData();
            if (!data.m_128471_(IS_BOSS_KEY)) return;
            if (isChallengeEventMob(mob)) return;
            if (data.m_128471_(BLACKLISTED_KEY)) return;

            Player attackerPlayer = null;
            Entity sourceEntity = event.getSource().m_7639_();
            Entity directEntity = event.getSource().m_7640_();

            if (sourceEntity instanceof Player) attackerPlayer = (Player) sourceEntity;
            else if (directEntity instanceof Player) attackerPlayer = (Player) directEntity;
            else {
                Entity ownerFromDirect = getOwnerIfAny(directEntity);
                Entity ownerFromSource = getOwnerIfAny(sourceEntity);
                if (ownerFromDirect instanceof Player) attackerPlayer = (Player) ownerFromDirect;
                else if (ownerFromSource instanceof Player) attackerPlayer = (Player) ownerFromSource;
            }
            if (attackerPlayer == null) return;

            int playerDifficulty = getPlayerDifficulty(attackerPlayer);
            // Falls back to the LEVEL key when the SPAWN key is missing.
            int bossDifficulty = data.m_128441_(SPAWN_DIFFICULTY_KEY) ? data.m_128451_(SPAWN_DIFFICULTY_KEY) : data.m_128451_(LEVEL_DIFFICULTY_KEY);

            // An equal or higher difficulty deals full damage.
            if (playerDifficulty >= bossDifficulty) return;

            int gap = bossDifficulty - playerDifficulty;
            // The larger the gap, the smaller the share: gap 1 keeps 75%, 2 keeps 50%, 3 keeps
            // 30%, 4 or more keeps 15%. Example: player 1 against boss 4, gap 3, turns 10 damage
            // into 3.
            float multiplier = switch (gap) {
                case 1 -> 0.75f;
                case 2 -> 0.5f;
                case 3 -> 0.3f;
                default -> 0.15f;
            };

            event.setAmount(event.getAmount() * multiplier);
        }

        /**
         * Nearby allies can receive mission credit, but never XP.
         */
        private static boolean isEligibleForSharedMissionCredit(ServerPlayer player, LivingEntity mob) {
            // Different level objects never qualify; within one level the 48-block test uses all
            // three axes, so height counts.
            if (player.m_9236_() != mob.m_9236_()) return false;

            double dx = player.m_20185_() - mob.m_20185_();
            double dy = player.m_20186_() - mob.m_20186_();
            double dz = player.m_20189_() - mob.m_20189_();
            double distSq = (dx * dx) + (dy * dy) + (dz * dz);

            return distSq <= SHARED_KILL_CREDIT_RADIUS_SQ;
        }

        /**
         * A missing or blank requirement never matches; otherwise the full id string must match
         * exactly, namespace included.
         */
        private static boolean hasMatchingActiveKillRequirement(ServerPlayer player, ResourceLocation killedEntityId) {
            return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                    .map(cap -> {
                        String activeEntityId = cap.getActiveRequiredEntityId();
                        if (activeEntityId == null || activeEntityId.isBlank()) return false;
                        return killedEntityId.toString().equals(activeEntityId);
                    })
                    .orElse(false);
        }

        @SubscribeEvent
        public static void onPlayerAttackMob(LivingHurtEvent event) {
            // Builds the attacker list that onMobDeathLevel pays XP from. Only hits whose source
            // entity is a player count, so a pet's or another mob's hit adds no one.
            if (event.getEntity().m_9236_().m_5776_()) return;
                if (event.getSource().m_7639_() instanceof Player player) {
                if (!(event.getEntity() instanceof LivingEntity)) return;
                LivingEntity mob = event.getEntity();
                if (!isLevelledMob(mob)) return;

                // Запоминаем, кто напал
                if (!mob.m_9236_().m_5776_() && player instanceof ServerPlayer) {
                    List<String> attackers = new ArrayList<>();
                    // Если тег уже есть, загружаем список
                    if (mob.getPersistentData().m_128441_("levelingrank_attackers")) {
                        // Attackers are stored as one string of UUIDs joined by ';', since the
                        // persistent data holds no list here; an empty string adds no entries.
                        String current = mob.getPersistentData().m_128461_("levelingrank_attackers");
                        if (!current.isEmpty()) {
                            attackers.addAll(Arrays.asList(current.split(";")));
                        }
                    }
                    // Добавляем нового атакующего, если его еще нет
                    String uuid = player.m_20148_().toString();
                    // Duplicates are skipped, so a player who hits many times is paid once.
                    if (!attackers.contains(uuid)) {
                        attackers.add(uuid);
                        // Сохраняем обновленный список
                        mob.getPersistentData().m_128359_("levelingrank_attackers", String.join(";", attackers));
                    }
                    // Every player hit moves the timeout to 6000 ticks ahead, so each hit restarts the
                    // window. The last-hit tick also blocks regen for 1200 ticks. Both are game time,
                    // which, unlike the mob's tick count, goes on across a save and reload.
                    mob.getPersistentData().m_128356_("levelingrank_last_hit_tick", mob.m_9236_().m_46467_());
                    mob.getPersistentData().m_128356_("levelingrank_attackers_timeout", mob.m_9236_().m_46467_() + 6000);
                }
            }
        }

        @SubscribeEvent
        public static void onMobTick(LivingEvent.LivingTickEvent event) {
            // Resizes the health of tamed pets owned by a player once every 20 of the mob's ticks.
            if (!(event.getEntity() instanceof LivingEntity)) return;
            LivingEntity mob = event.getEntity();
            if (mob instanceof Player) return;

            // Только на сервере, раз в секунду
            // Нас интересуют только животные с владельцем
            if (mob.m_9236_().m_5776_() || mob.f_19797_ % 20 != 0) return;

            if (mob instanceof TamableAnimal tamable && tamable.m_269323_() instanceof Player owner) {
                // Узнаем уровень ИГРОКА-ХОЗЯИНА
                int ownerLevel = getPlayerLevel(owner);

                // Получаем настройки из конфига
                final double scale = LevelingRankConfig.LIFE_BONUS_SCALE.get();

                // Получаем "базовое" здоровье из тега (записывается при спавне)
                double baseHp = mob.getPersistentData().m_128459_("levelingrank_base_health");
                // A missing base-health tag reads as 0 and, like any value at or below 1.0, falls
                // back to 20.
                if (baseHp <= 1.0) {
                    // Если тега нет, берем 20
                    baseHp = 20.0;
                }

                // Пересчитываем здоровье по формуле
                double expectedHp = baseHp * (1.0 + (scale * ownerLevel));

                AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
                if (healthAttr != null) {
                    // Если базовое максимальное здоровье отличается от ожидаемого - корректируем
                    if (Math.abs(healthAttr.m_22115_() - expectedHp) > 0.1) {
                        healthAttr.m_22100_(expectedHp);
                        mob.m_21153_((float)expectedHp); // Сразу лечим до нового максимума
                    }
                }
            }
        }


        @SubscribeEvent
        public static void onMobDeathLevel(LivingDeathEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) return;
            LivingEntity mob = event.getEntity();
            // Blacklisted types and mobs that are neither Monsters nor listed in the restriction
            // data give no XP.
            if (!canGiveXP(mob)) return;

            ResourceLocation mobKey = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            // An unregistered type becomes "unknown", which matches no restriction entry, so its
            // boss check only uses the saved tag.
            String mobId = (mobKey != null) ? mobKey.toString() : "unknown";

            Set<String> attackers = new HashSet<>();
            if (mob.getPersistentData().m_128441_("levelingrank_attackers")) {
                String attStr = mob.getPersistentData().m_128461_("levelingrank_attackers");
                if (!attStr.isEmpty()) {
                    attackers.addAll(Arrays.asList(attStr.split(";")));
                }
            }

            long timeout = mob.getPersistentData().m_128454_("levelingrank_attackers_timeout");
            // A timeout of 0, as for a mob no player has hit, skips the expiry test. Past the
            // timeout the list is dropped and nobody gets XP: hit at game time 1000, timeout 7000,
            // a death at 7001 pays nothing.
            if (mob.m_9236_().m_46467_() > timeout && timeout != 0) {
                mob.getPersistentData().m_128473_("levelingrank_attackers");
                mob.getPersistentData().m_128473_("levelingrank_attackers_timeout");
                return;
            }
            if (attackers.isEmpty()) return;

            boolean isBoss = mob.getPersistentData().m_128471_("levelingrank_is_boss");
            if (!isBoss) {
                isBoss = isBossFromJson(mobId);
            }

            boolean isSpecialElite = mob.getPersistentData().m_128471_("levelingrank_is_special_elite");
            double baseXp = LevelingRankConfig.getMobKillXPBase();

            // Берём итоговое максимальное здоровье с учётом модификаторов
            double maxHpFinal = mob.m_21233_();
            // Health-based XP scales with the final maximum including all modifiers; 20 max health
            // is one unit. Example: 40 max health and an hpScale of 5 gives 2 × 5 = 10 extra XP.
            double lifeFactor = maxHpFinal / 20.0;
            double hpScale = LevelingRankConfig.HP_XP_SCALE.get();
            double lifeBonusXp = lifeFactor * hpScale;

            double dailyMultiplier = DailyXPBonusHandler.getCurrentXPMultiplier();
            ResourceLocation dimId = mob.m_9236_().m_46472_().m_135782_();
            double dimensionMultiplier = LevelingRankConfig.getDimensionXPBonusMap()
                    .getOrDefault(dimId.toString(), 1.0);

            int mobLevel = getMobLevel(mob);

            // Each attacker gets their own level factor; a UUID that matches no player in this
            // level is skipped.
            for (String attackerUUID : attackers) {
                Player player = mob.m_9236_().m_46003_(UUID.fromString(attackerUUID));
                if (player == null || !(player instanceof ServerPlayer)) continue;
                ServerPlayer serverPlayer = (ServerPlayer) player;

                if (LevelingRankConfig.ENABLE_AFK_TRACKER.get()) {
                    boolean afkByMove = AFKTracker.isPlayerAFK_Movement(serverPlayer);
                    // With AFK tracking on, a player flagged by movement gets nothing, except from
                    // bosses.
                    if (afkByMove && !isBoss) {
                        continue;
                    }
                }

                int playerLevel = getPlayerLevel(player);
                double levelFactor;

                // Множитель опыта по разнице уровней
                int levelDiff = mobLevel - playerLevel; // Разница в уровнях

                // Stronger or equal mobs add 8% per level up to +80% at 10 levels above; weaker
                // ones lose 10% per level down to 30% at 7 or more below. Example: mob 12, player
                // 10 gives 1.16; mob 5, player 15 gives 0.3.
                if (levelDiff >= 0) {
                    // Если мы убиваем равного или более сильного моба:
                    // +8% за каждый уровень, максимум +80%
                    levelFactor = 1.0 + Math.min(levelDiff * 0.08, 0.80);
                } else {
                    // Если убиваем более слабого моба:
                    // -10% за каждый уровень, минимум 30% опыта
                    levelFactor = 1.0 + Math.max(levelDiff * 0.10, -0.70); // (1.0 - 0.7 = 0.3)
                }

                // Example: base 10, life bonus 10, multipliers 1 and factor 1.16 gives 23.2,
                // rounded up to 24; a boss doubles to 46.4 and rounds to 47, and a special-elite
                // boss gives 92.8, rounded to 93.
                double totalXp = (baseXp + lifeBonusXp) * dailyMultiplier * dimensionMultiplier * levelFactor;

                if (isBoss) totalXp *= 2.0;
                if (isSpecialElite) totalXp *= 2.0;
                int finalXp = (int) Math.ceil(totalXp);

                player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(levelData -> {
                    int beforeLevel = levelData.getLevel();
                    // tryLevelUp runs after each grant; the sound plays only when the level went
                    // up, and the player's level data is synced either way.
                    levelData.addXP(finalXp);
                    levelData.tryLevelUp();

                    if (levelData.getLevel() > beforeLevel) {
                        serverPlayer.m_6330_(ModSounds.LEVEL_UP_CUSTOM.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                    ModNetworkHandler.syncLevelData(serverPlayer, levelData);
                });
            }
            // Clearing the list keeps the same attackers from being paid again if this death event
            // fires twice for one mob.
            mob.getPersistentData().m_128473_("levelingrank_attackers");
        }

        @SubscribeEvent
        public static void onMobSpawnLevel(EntityJoinLevelEvent event) {
            Entity entity = event.getEntity();
            if (!(entity instanceof LivingEntity mob)) return;
            if (mob instanceof Player || event.getLevel().m_5776_()) return;

            String entityId = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
            mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(levelData -> {
                int finalLevel;

                // Определяем уровень
                if (event.loadedFromDisk()) {
                    // Если моб загружен из мира, мы НЕ ГЕНЕРИРУЕМ новый уровень,
                    // а берём уже сохранённый.
                    finalLevel = levelData.getLevel();
                    // A mob read from its save keeps its stored level and XP; a stored level of 0
                    // or less is raised to 1.
                    if (finalLevel <= 0) { // На всякий случай
                        finalLevel = 1;
                    }
                } else {
                    // Если моб заспавнен впервые, генерируем уровень.
                    Level level = event.getLevel();
                    // New mobs get a level from getFinalMobLevel and their XP reset to 0.
                    finalLevel = (level instanceof ServerLevel serverLevel) ? getFinalMobLevel(mob, serverLevel) : 1;
                    levelData.setLevel(finalLevel); // ЗАПИСЫВАЕМ НОВЫЙ УРОВЕНЬ
                    levelData.setXP(0);
                }

                // Синхронизируем данные (на всякий случай)
                Level level = event.getLevel();
                if (level instanceof ServerLevel serverLevel) {
                    // Sent to every client tracking this mob so they can show the level without
                    // waiting for another sync.
                    ModNetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mob),
                            new SyncMobLevelS2CPacket(mob.m_19879_(), finalLevel));
                }

                // Сразу считываем и записываем флаг босса
                boolean isBoss = isEntityBoss(mob.m_6095_());
                // The boss flag is rewritten from both entity files on every join, so edits apply when
                // the mob is next loaded.
                mob.getPersistentData().m_128379_("levelingrank_is_boss", isBoss);

                // Запоминаем "чистое" здоровье, пока оно не изменено нашими бонусами.
                AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
                // Base health and attack are recorded only once per mob, so later joins keep the
                // original values that applyAllBonuses and the pet handlers scale from.
                if (healthAttr != null && !mob.getPersistentData().m_128441_("levelingrank_base_health")) {
                    // The base value holds no modifiers, so it is the "clean" health as it is.
                    double vanillaBase = healthAttr.m_22115_();
                    mob.getPersistentData().m_128347_("levelingrank_base_health", vanillaBase);
                }


                AttributeInstance attAttr = mob.m_21051_(Attributes.f_22281_);
                if (attAttr != null && !mob.getPersistentData().m_128441_("levelingrank_base_attack")) {
                    double vanillaBase = attAttr.m_22115_();
                    mob.getPersistentData().m_128347_("levelingrank_base_attack", vanillaBase);
                }

                // ★★★ ПРИМЕНЯЕМ ВСЕ БОНУСЫ В ЭТОМ ЖЕ ТИКЕ СПАВНА ★★★
                // The bonuses heal to full; a mob read from its save keeps the health it was saved with.
                float savedHealth = mob.m_21223_();
                applyAllBonuses(mob, finalLevel, isBoss);
                if (event.loadedFromDisk()) mob.m_21153_(savedHealth);

                // Only Monsters get armor score and pierce, and only when both attributes exist on
                // the mob.
                if (mob instanceof Monster) { // Применяем ТОЛЬКО к враждебным мобам
                    AttributeInstance armorAttr = mob.m_21051_(ModAttributes.ARMOR_SCORE.get());
                    AttributeInstance pierceAttr = mob.m_21051_(ModAttributes.PIERCE.get()); // Получаем Пробитие

                    if (armorAttr != null && pierceAttr != null) {
                        // Уровень ограничен 200; 17 очков брони за уровень.
                        int cappedLevel = Math.min(finalLevel, 200);
                        double finalArmorScore = 17.0D * cappedLevel;

                        // 148 пробития за уровень.
                        double finalPierce = 148.0D * cappedLevel;

                        // Fixed name-based UUIDs let the old modifiers be found and removed before
                        // the new ones go in, so a reloaded mob does not stack bonuses.
                        UUID armorScoreUUID = UUID.nameUUIDFromBytes("levelingrank_armor_score_bonus".getBytes());
                        UUID pierceUUID = UUID.nameUUIDFromBytes("levelingrank_pierce_bonus".getBytes());

                        // Убираем старые модификаторы если они есть (для надежности)
                        AttributeModifier oldArmor = armorAttr.m_22111_(armorScoreUUID);
                        if (oldArmor != null) armorAttr.m_22130_(oldArmor);

                        AttributeModifier oldPierce = pierceAttr.m_22111_(pierceUUID);
                        if (oldPierce != null) pierceAttr.m_22130_(oldPierce);

                        // Добавляем НОВЫЕ модификаторы
                        armorAttr.m_22125_(new AttributeModifier(armorScoreUUID, "levelingrank_armor_score_bonus", finalArmorScore, AttributeModifier.Operation.ADDITION));
                        pierceAttr.m_22125_(new AttributeModifier(pierceUUID, "levelingrank_pierce_bonus", finalPierce, AttributeModifier.Operation.ADDITION));
                    }
                }
            });
        }

        @SubscribeEvent
        public static void onMobFirstTick(LivingEvent.LivingTickEvent event) {
            LivingEntity mob = event.getEntity();
            if (mob instanceof Player || mob.m_9236_().m_5776_()) return;

            // Хилим моба до максимума ОДИН РАЗ на первом тике жизни.
            // The tick count is not saved, so a reloaded mob counts from 0 again: the flag in its
            // data keeps this heal to the first tick of its life.
            if (mob.f_19797_ == 1 && !mob.getPersistentData().m_128471_("levelingrank_first_tick_healed")) {
                // The flag is set before the health check, so it is set even when the mob is
                // already at full health.
                mob.getPersistentData().m_128379_("levelingrank_first_tick_healed", true);
                AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
                if (maxHealth != null && mob.m_21223_() < maxHealth.m_22135_()) {
                    mob.m_21153_((float) maxHealth.m_22135_());
                }
            }
        }

        @SubscribeEvent
        public static void onLivingKnockBack(LivingKnockBackEvent event) {
            LivingEntity entity = event.getEntity();
            if (entity.m_9236_().m_5776_()) return;

            boolean isBoss = entity.getPersistentData().m_128471_("levelingrank_is_boss");
            if (!isBoss) {
                String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
                isBoss = isBossFromJson(entityId);
            }

            if (isBoss) {
                event.setCanceled(true);
            } else if (isLevelledMob(entity)) {
                float effectiveness = 0.5f;
                event.setStrength(event.getStrength() * effectiveness);
            }
        }

        // Регистрирует движение игрока для AFK-трекера, на сервере каждый тик
        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Server players only, once per tick at START, to feed the movement data that
            // onMobDeathLevel reads through isPlayerAFK_Movement.
            if (!(event.player instanceof ServerPlayer serverPlayer)) return;
            if (event.phase != TickEvent.Phase.START) return;

            // Если в конфиге выключена AFK-система, можно не тратить ресурсы
            if (LevelingRankConfig.ENABLE_AFK_TRACKER.get()) {
                AFKTracker.registerMovement(serverPlayer);
            }
        }

        @SubscribeEvent
        public static void onAnimalTame(net.minecraftforge.event.entity.living.AnimalTameEvent event) {
            LivingEntity animal = event.getAnimal();
            if (animal.m_9236_().m_5776_()) return;

            if (animal instanceof TamableAnimal tamable && tamable.m_269323_() instanceof Player owner) {

                // Узнаем уровень игрока-хозяина
                int ownerLevel = getPlayerLevel(owner);

                // Получаем настройки из конфига
                final double scale = LevelingRankConfig.LIFE_BONUS_SCALE.get();

                // Берём базовое значение максимального здоровья
                AttributeInstance healthAttr = animal.m_21051_(Attributes.f_22276_);
                double baseHp = healthAttr != null ? healthAttr.m_22115_() : 20.0D;

                // Рассчитываем итоговое здоровье по НАШЕЙ формуле
                double finalHp = baseHp * (1.0 + (scale * ownerLevel));

                // Устанавливаем новое базовое значение для здоровья и лечим до полного
                if (healthAttr != null) {
                    // onMobTick later compares this base with its own figure taken from the saved
                    // base-health tag and resets it when they differ by more than 0.1.
                    healthAttr.m_22100_(finalHp);
                }
                animal.m_21153_((float) finalHp);
            }
        }

        // Запоминаем тик последнего урона от любого источника
        @SubscribeEvent
        public static void onAnyDamage(LivingHurtEvent event) {
            LivingEntity mob = event.getEntity();
            if (mob.m_9236_().m_5776_()) return;
            if (!isLevelledMob(mob)) return;

            mob.getPersistentData().m_128356_("levelingrank_last_any_hit_tick", mob.m_9236_().m_46467_());
        }

        // Регенерация 3% максимального здоровья в секунду, если моба не били 1200 тиков
        @SubscribeEvent
        public static void onMobRegenTick(LivingEvent.LivingTickEvent event) {
            LivingEntity mob = event.getEntity();
            if (mob.m_9236_().m_5776_()) return;
            if (!isLevelledMob(mob)) return;

            // Выполняем логику раз в секунду
            if (mob.f_19797_ % 20 != 0) return;

            float maxHealth = mob.m_21233_();
            if (mob.m_21223_() >= maxHealth) return;

            long lastPlayerHitTick = mob.getPersistentData().m_128454_("levelingrank_last_hit_tick");
            long lastAnyHitTick = mob.getPersistentData().m_128454_("levelingrank_last_any_hit_tick");

            long now = mob.m_9236_().m_46467_();
            // A stored 0 means never hit and is treated as infinitely long ago, so an untouched
            // mob may regenerate at once.
            long ticksSincePlayerHit = lastPlayerHitTick == 0 ? Long.MAX_VALUE : now - lastPlayerHitTick;
            long ticksSinceAnyHit = lastAnyHitTick == 0 ? Long.MAX_VALUE : now - lastAnyHitTick;

            final int regenDelay = 1200;

            // Регенерация не работает, если моба недавно били любые источники
            if (ticksSincePlayerHit < regenDelay) {
                return;
            }
            if (ticksSinceAnyHit < regenDelay) {
                return;
            }

            // Example: max 40 heals 1.2 per run, so going from 10 to 40 takes 25 runs, about 500
            // ticks; the last step is capped at the maximum.
            float healAmount = maxHealth * 0.03f;
            float newHealth = Math.min(mob.m_21223_() + healAmount, maxHealth);
            mob.m_21153_(newHealth);
        }
    }
}
