package com.talvevio.levelingrank.config;

import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the MOD bus so the static Loading and Reloading handlers below receive config
 * events for this mod.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class LevelingRankConfig {

    /**
     * Static fields are assigned inside the static block, and that block runs rebuildCaches() only
     * after CONFIG is built.
     */
    public static final ForgeConfigSpec CONFIG;

    // General Settings
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_LOGS;
    /**
     * When false, nearby-player scaling is off and mob difficulty comes only from entity JSON and
     * the dimension floor.
     */
    public static final ForgeConfigSpec.BooleanValue DYNAMIC_MOB_DIFFICULTY;

    // Entity Blacklist
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_BLACKLIST;

    /**
     * Each entry has the form "dimension=difficulty", and the difficulty may be a name or a
     * numeric id.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_MOB_MIN_DIFFICULTY;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_ACCESS_RESTRICTIONS;

    // ====== Runtime caches ======
    private static final Set<ResourceLocation> ENTITY_BLACKLIST_CACHE = ConcurrentHashMap.newKeySet();

    /**
     * Caches hold the parsed config so lookups don't re-split strings. They are cleared and
     * refilled on every rebuild.
     */
    private static final Map<ResourceLocation, Integer> DIMENSION_MOB_MIN_CACHE = new ConcurrentHashMap<>();

    private static final Map<ResourceLocation, Integer> DIMENSION_ACCESS_CACHE = new ConcurrentHashMap<>();

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // General settings
        builder.push("general");

        ENABLE_DEBUG_LOGS = builder
                .comment("Enable debug logs")
                .define("enable_debug_logs", true);

        DYNAMIC_MOB_DIFFICULTY = builder
                .comment(
                        "If true, mob difficulty is influenced by nearby/highest player difficulty.",
                        "If false, mob difficulty is fixed by entity JSON difficulty and dimension mob min difficulty only."
                )
                .define("dynamic_mob_difficulty", true);

        builder.pop();

        // Entity blacklist
        builder.push("blacklist");

        ENTITY_BLACKLIST = builder
                .comment(
                        "Entities that will NOT receive difficulty modifications (always vanilla)",
                        "Format: 'minecraft:zombie', 'minecraft:creeper', etc."
                )
                .defineList("entity_blacklist",
                        List.of("powerful_dummy:dummy_stand","dummmmmmy:target_dummy","minecraft:armor_stand"),
                        obj -> obj instanceof String && ResourceLocation.m_135830_((String) obj)
                );

        builder.pop();

        // Dimension settings
        builder.push("dimensions");

        DIMENSION_MOB_MIN_DIFFICULTY = builder
                .comment(
                        "Minimum mob difficulty per dimension (floor for mob spawns).",
                        "Format: 'dimension_id=difficultyNameOrId'",
                        "Difficulty names:",
                        "  normal",
                        "  hard",
                        "  expert",
                        "  nightmare",
                        "  nightmare1",
                        "  nightmare2",
                        "  nightmare3",
                        "  nightmare4",
                        "  nightmare5",
                        "  nightmare6",
                        "  nightmare7",
                        "  nightmare8",
                        "  nightmare9",
                        "  nightmare10",
                        "  nightmare11",
                        "  nightmare12",
                        "  nightmare13",
                        "Examples:",
                        "  minecraft:overworld=normal",
                        "  minecraft:the_nether=nightmare",
                        "  minecraft:the_end=nightmare1"
                )
                .defineList("dimension_mob_min_difficulty",
                        List.of(
                                "minecraft:the_nether=nightmare",
                                "minecraft:the_end=nightmare1"
                        ),
                        obj -> obj instanceof String && validateDimEntry((String) obj)
                );

        DIMENSION_ACCESS_RESTRICTIONS = builder
                .comment(
                        "Minimum player difficulty required to access/stay in a dimension.",
                        "Format: 'dimension_id=difficultyOrId'",
                        "This is used by DimensionRestrictionHandler to block travel or punish cheaters."
                )
                .defineList("dimension_access_restrictions",
                        List.of(
                                "minecraft:the_nether=expert",
                                "minecraft:the_end=nightmare"
                        ),
                        obj -> obj instanceof String && validateDimEntry((String) obj)
                );

        builder.pop();

        CONFIG = builder.build();

        // Build initial caches
        rebuildCaches();
    }

    // ====== Validation helpers ======
    private static boolean validateDimEntry(String entry) {
        if (entry == null) return false;
        int sep = entry.indexOf('=');
        // The check uses the first '=' only. A result of -1 (no '=') or 0 (empty dimension) is
        // rejected, as is '=' in the last position. Example: "a=" has length 2 and sep 1, so it is
        // rejected.
        if (sep <= 0 || sep >= entry.length() - 1) return false;

        // Parts are trimmed after the split, so spaces around '=' are allowed.
        String dimPart = entry.substring(0, sep).trim();
        String diffPart = entry.substring(sep + 1).trim();

        if (!ResourceLocation.m_135830_(dimPart)) return false;

        // Accept numeric ID or a valid difficulty name
        try {
            // Any int is accepted with no range check, including negatives. Text beyond int range
            // throws here and falls through to the name lookup.
            Integer.parseInt(diffPart);
            return true;
        } catch (NumberFormatException e) {
            return Difficulty.byName(diffPart) != null;
        }
    }

    // ====== Public accessors ======

    public static boolean isEntityBlacklisted(EntityType<?> entityType) {
        // Entity types with no registry key are never treated as blacklisted.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (id == null) return false;
        return ENTITY_BLACKLIST_CACHE.contains(id);
    }

    public static int getMobMinDifficultyForDimension(ResourceLocation dimensionId) {
        // Unlisted dimensions read as 0, the same value parseDifficultyId gives for an unknown
        // name.
        return DIMENSION_MOB_MIN_CACHE.getOrDefault(dimensionId, 0);
    }

    /**
     * Returns a fresh HashMap keyed by id string. Changes by the caller never reach the cache.
     */
    public static Map<String, Integer> getMobMinDifficultyMap() {
        Map<String, Integer> copy = new HashMap<>();
        for (Map.Entry<ResourceLocation, Integer> e : DIMENSION_MOB_MIN_CACHE.entrySet()) {
            copy.put(e.getKey().toString(), e.getValue());
        }
        return copy;
    }

    public static int getAccessDifficultyForDimension(ResourceLocation dimensionId) {
        return DIMENSION_ACCESS_CACHE.getOrDefault(dimensionId, 0);
    }

    public static Map<String, Integer> getDimensionAccessRestrictionMap() {
        Map<String, Integer> copy = new HashMap<>();
        for (Map.Entry<ResourceLocation, Integer> e : DIMENSION_ACCESS_CACHE.entrySet()) {
            copy.put(e.getKey().toString(), e.getValue());
        }
        return copy;
    }

    /** Returns a read-only view of the entity blacklist cache. */
    public static Set<ResourceLocation> getEntityBlacklistCache() {
        // This is a live view, so it reflects later rebuilds without needing to be fetched again.
        return Collections.unmodifiableSet(ENTITY_BLACKLIST_CACHE);
    }

    /** Returns a read-only view of the dimension mob-min-difficulty cache. */
    public static Map<ResourceLocation, Integer> getMobMinDifficultyCache() {
        return Collections.unmodifiableMap(DIMENSION_MOB_MIN_CACHE);
    }

    /** Returns a read-only view of the dimension access-restriction cache. */
    public static Map<ResourceLocation, Integer> getDimensionAccessCache() {
        return Collections.unmodifiableMap(DIMENSION_ACCESS_CACHE);
    }

    /** Whether dynamic mob difficulty (nearby-player scaling) is enabled. */
    public static boolean isDynamicMobDifficultyEnabled() {
        return DYNAMIC_MOB_DIFFICULTY.get();
    }

    /** Rebuilds all internal caches from current config values. */
    public static void rebuildCaches() {
        // The three rebuilds are independent. A bad entry in one list never stops the others.
        rebuildEntityBlacklistCache();
        rebuildDimensionMobMinCache();
        rebuildDimensionAccessCache();
    }

    private static void rebuildEntityBlacklistCache() {
        ENTITY_BLACKLIST_CACHE.clear();
        for (String entry : ENTITY_BLACKLIST.get()) {
            try {
                // Entries are rechecked here and any exception is swallowed. An entry that fails
                // is dropped rather than aborting the whole rebuild.
                if (ResourceLocation.m_135830_(entry)) {
                    ENTITY_BLACKLIST_CACHE.add(new ResourceLocation(entry));
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Accepts a number or a difficulty name. A name that byName doesn't know becomes 0 instead of
     * throwing.
     */
    private static int parseDifficultyId(String diffPart) {
        try {
            return Integer.parseInt(diffPart);
        } catch (NumberFormatException e) {
            Difficulty diff = Difficulty.byName(diffPart);
            return diff != null ? diff.getId() : 0;
        }
    }

    private static void rebuildDimensionMobMinCache() {
        DIMENSION_MOB_MIN_CACHE.clear();
        for (String entry : DIMENSION_MOB_MIN_DIFFICULTY.get()) {
            try {
                // These are the same split and checks as validateDimEntry. Malformed entries are
                // skipped with continue.
                int sep = entry.indexOf('=');
                if (sep <= 0 || sep >= entry.length() - 1) continue;
                String dimPart = entry.substring(0, sep).trim();
                String diffPart = entry.substring(sep + 1).trim();

                if (!ResourceLocation.m_135830_(dimPart)) continue;

                int difficultyLevel = parseDifficultyId(diffPart);
                // If a dimension is listed twice, the later entry overwrites the earlier one.
                DIMENSION_MOB_MIN_CACHE.put(new ResourceLocation(dimPart), difficultyLevel);
            } catch (Exception ignored) {}
        }
    }

    private static void rebuildDimensionAccessCache() {
        DIMENSION_ACCESS_CACHE.clear();
        for (String entry : DIMENSION_ACCESS_RESTRICTIONS.get()) {
            try {
                int sep = entry.indexOf('=');
                if (sep <= 0 || sep >= entry.length() - 1) continue;
                String dimPart = entry.substring(0, sep).trim();
                String diffPart = entry.substring(sep + 1).trim();

                if (!ResourceLocation.m_135830_(dimPart)) continue;

                int difficultyLevel = parseDifficultyId(diffPart);
                DIMENSION_ACCESS_CACHE.put(new ResourceLocation(dimPart), difficultyLevel);
            } catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        // The caches must be rebuilt on both load and reload, or lookups keep serving the previous
        // values.
        rebuildCaches();
    }

    @SubscribeEvent
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        rebuildCaches();
    }

    public static String getDifficultyTranslationKey(int difficulty) {
        Difficulty difficultyObj = Difficulty.byId(difficulty);
        // An unknown id falls back to NORMAL's key, so callers always get a non-null key.
        return difficultyObj != null ? difficultyObj.getTranslationKey() : Difficulty.NORMAL.getTranslationKey();
    }

    public static String getDifficultyName(int difficulty) {
        Difficulty difficultyObj = Difficulty.byId(difficulty);
        return difficultyObj != null ? difficultyObj.getName() : Difficulty.NORMAL.getName();
    }
}
