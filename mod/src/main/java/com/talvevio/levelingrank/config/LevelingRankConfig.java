/*
 * Builds the mod's ForgeConfigSpec in one static block, with settings grouped under the sections
 * general, blacklist, dimensions, levels, mob_levels and client, and exposes them through static
 * getters. Three list settings are parsed into concurrent caches by rebuildCaches: the entity
 * blacklist, the dimension mob minimum difficulty and the dimension access restriction.
 * rebuildCaches runs on the mod-bus config Loading and Reloading events. Until the first event
 * those caches are empty, so their lookups answer false or 0. The other 'id=value' lists are
 * re-parsed into a fresh map on every getter call. Dimension difficulty values may be an integer
 * id or a Difficulty name, and both are stored as an integer id.
 */
package com.talvevio.levelingrank.config;

import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class LevelingRankConfig {

    /**
     * Static fields are assigned inside the static block. The caches are built by the config load
     * event below, as no value can be read before the file is loaded.
     */
    public static final ForgeConfigSpec CONFIG;

    // General Settings
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_LOGS;
    /**
     * Read through isDynamicMobDifficultyEnabled and defaults to true.
     */
    public static final ForgeConfigSpec.BooleanValue DYNAMIC_MOB_DIFFICULTY;

    // Entity Blacklist
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_BLACKLIST;

    /**
     * Entries are 'dimension=difficulty' strings; rebuildDimensionMobMinCache turns them into
     * DIMENSION_MOB_MIN_CACHE, which is what the lookup getters read.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_MOB_MIN_DIFFICULTY;

    /**
     * Uses the same 'dimension=difficulty' format as DIMENSION_MOB_MIN_DIFFICULTY and is cached
     * into DIMENSION_ACCESS_CACHE; its values are difficulty ids, unlike the player levels of
     * DIMENSION_LEVEL_RESTRICTIONS.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_ACCESS_RESTRICTIONS;

    /** Each entry has the form "dimension=level": the minimum player level to enter. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_LEVEL_RESTRICTIONS;

    // Player levels and XP
    public static final ForgeConfigSpec.IntValue MAX_LEVEL;
    public static final ForgeConfigSpec.DoubleValue MOB_KILL_XP_BASE;
    public static final ForgeConfigSpec.DoubleValue HP_XP_SCALE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AFK_TRACKER;
    /**
     * This list and the two ultra mining lists have no cache: their getters parse the current list
     * on each call.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_XP_BONUS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ULTRA_MINING_BLOCK_XP;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ULTRA_MINING_TAG_XP;

    // Mob levels
    public static final ForgeConfigSpec.BooleanValue ENABLE_ATTACK_BONUS;
    public static final ForgeConfigSpec.DoubleValue ATTACK_BONUS_SCALE;
    public static final ForgeConfigSpec.DoubleValue LIFE_BONUS_SCALE;
    public static final ForgeConfigSpec.DoubleValue LIFE_BONUS_SCALE_BOSS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> LIFE_BONUS_ENTITY_BLACKLIST;
    public static final ForgeConfigSpec.EnumValue<ArmorRestrictionMode> ARMOR_RESTRICTION_MODE;

    // Client display
    public static final ForgeConfigSpec.BooleanValue SHOW_MOB_LEVELS;
    public static final ForgeConfigSpec.BooleanValue SHOW_SELF_LEVEL;
    public static final ForgeConfigSpec.BooleanValue SHOW_OTHER_PLAYER_LEVELS;
    public static final ForgeConfigSpec.BooleanValue SHOW_PLAYER_HUD;
    public static final ForgeConfigSpec.BooleanValue SHOW_XP_FLOATING_HUD;
    public static final ForgeConfigSpec.BooleanValue SHOW_VANILLA_ATTRIBUTES;
    public static final ForgeConfigSpec.EnumValue<HudPosition> HUD_POSITION_ENUM;

    // ====== Runtime caches ======
    private static final Set<ResourceLocation> ENTITY_BLACKLIST_CACHE = ConcurrentHashMap.newKeySet();

    /**
     * Maps a dimension id to the integer difficulty id of its mob floor. Only
     * rebuildDimensionMobMinCache fills it, and an unlisted dimension reads as 0 through
     * getOrDefault.
     */
    private static final Map<ResourceLocation, Integer> DIMENSION_MOB_MIN_CACHE = new ConcurrentHashMap<>();

    /**
     * Maps a dimension id to the minimum player difficulty id needed for access. Only
     * rebuildDimensionAccessCache fills it, and an unlisted dimension reads as 0.
     */
    private static final Map<ResourceLocation, Integer> DIMENSION_ACCESS_CACHE = new ConcurrentHashMap<>();

    static {
        // Each push opens a config section and the matching pop closes it, so every define between
        // them lands under that section name; a missing pop would nest the following sections
        // inside it.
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

        // Entries must be strings that ResourceLocation.m_135830_ accepts. Only
        // rebuildEntityBlacklistCache reads this list, so an edit takes effect on the next load or
        // reload event.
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

        // Both dimension difficulty lists use validateDimEntry, so an entry passes with either an
        // integer or a name Difficulty.byName knows, e.g. 'minecraft:the_end=nightmare1' or
        // 'minecraft:the_end=5'.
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

        // The default is empty, so getDimensionRestrictionMap returns an empty map until entries
        // are added; validateNumEntry only needs each value to parse as a double.
        DIMENSION_LEVEL_RESTRICTIONS = builder
                .comment(
                        "Minimum player level required to enter a dimension.",
                        "Format: 'dimension_id=level', e.g. 'minecraft:the_end=50'"
                )
                .defineList("dimension_level_restrictions", List.of(), LevelingRankConfig::validateNumEntry);

        builder.pop();

        // Player levels and XP
        builder.push("levels");

        // defineInRange bounds the value to 1 through 10000, with a default of 200.
        MAX_LEVEL = builder
                .comment("Maximum player and mob level")
                .defineInRange("max_level", 200, 1, 10000);

        MOB_KILL_XP_BASE = builder
                .comment("Base XP for killing a levelled mob")
                .defineInRange("mob_kill_xp_base", 10.0, 0.0, 100000.0);

        HP_XP_SCALE = builder
                .comment("Extra kill XP per 20 points of the mob's max health")
                .defineInRange("hp_xp_scale", 10.0, 0.0, 100000.0);

        ENABLE_AFK_TRACKER = builder
                .comment("If true, players who do not move get no XP from ordinary mobs")
                .define("enable_afk_tracker", true);

        // getDimensionXPBonusMap parses these values as doubles; the default gives the nether a
        // multiplier of 1.5.
        DIMENSION_XP_BONUS = builder
                .comment("Kill XP multiplier per dimension. Format: 'dimension_id=multiplier'")
                .defineList("dimension_xp_bonus", List.of("minecraft:the_nether=1.5"), LevelingRankConfig::validateNumEntry);

        // getUltraMiningBlockXPMap maps block ids to integer XP; its keys stay plain strings and
        // are not turned into ResourceLocations.
        ULTRA_MINING_BLOCK_XP = builder
                .comment("XP per mined block on ultra mining days. Format: 'block_id=xp'")
                .defineList("ultra_mining_block_xp",
                        List.of("minecraft:diamond_ore=10", "minecraft:deepslate_diamond_ore=10", "minecraft:ancient_debris=15"),
                        LevelingRankConfig::validateNumEntry);

        // Keys are tag ids kept as strings; the default gives 8 XP for the forge:ores/emerald tag.
        ULTRA_MINING_TAG_XP = builder
                .comment("XP per mined block of a block tag on ultra mining days. Format: 'tag_id=xp'")
                .defineList("ultra_mining_tag_xp", List.of("forge:ores/emerald=8"), LevelingRankConfig::validateNumEntry);

        builder.pop();

        // Mob levels
        builder.push("mob_levels");

        ENABLE_ATTACK_BONUS = builder
                .comment("If true, levelled mobs get an attack bonus")
                .define("enable_attack_bonus", true);

        // This value and the two life bonus scales share the range 0 to 100.
        ATTACK_BONUS_SCALE = builder
                .comment("Attack bonus per mob level, as a fraction of base attack")
                .defineInRange("attack_bonus_scale", 0.05, 0.0, 100.0);

        LIFE_BONUS_SCALE = builder
                .comment("Health bonus per mob level (and per owner level for tamed animals), as a fraction of base health")
                .defineInRange("life_bonus_scale", 0.05, 0.0, 100.0);

        LIFE_BONUS_SCALE_BOSS = builder
                .comment("Health bonus per level for bosses, as a fraction of base health")
                .defineInRange("life_bonus_scale_boss", 0.1, 0.0, 100.0);

        // This list is independent of ENTITY_BLACKLIST even though the defaults match. It has no
        // cache, and getLifeBonusEntityBlacklist returns the raw strings.
        LIFE_BONUS_ENTITY_BLACKLIST = builder
                .comment("Entities that get no level health bonus and no kill XP")
                .defineList("life_bonus_entity_blacklist",
                        List.of("powerful_dummy:dummy_stand","dummmmmmy:target_dummy","minecraft:armor_stand"),
                        obj -> obj instanceof String && ResourceLocation.m_135830_((String) obj)
                );

        ARMOR_RESTRICTION_MODE = builder
                .comment("NONE: no armor level requirement; JSON_ONLY: only armor_restrictions.json; AUTOMATIC: the JSON, else from the armor value")
                .defineEnum("armor_restriction_mode", ArmorRestrictionMode.AUTOMATIC);

        builder.pop();

        // Client display
        builder.push("client");

        // Each client display flag is a plain boolean with its own default; no getter in this
        // class wraps them, so readers go through the ConfigValue fields.
        SHOW_MOB_LEVELS = builder.comment("Show mob levels above their heads").define("show_mob_levels", true);
        SHOW_SELF_LEVEL = builder.comment("Show your own level above your head").define("show_self_level", true);
        SHOW_OTHER_PLAYER_LEVELS = builder.comment("Show other players' levels").define("show_other_player_levels", true);
        SHOW_PLAYER_HUD = builder.comment("Show the level/XP HUD box").define("show_player_hud", true);
        SHOW_XP_FLOATING_HUD = builder.comment("Show floating XP gains").define("show_xp_floating_hud", true);
        SHOW_VANILLA_ATTRIBUTES = builder.comment("Show vanilla attribute lines on weapon tooltips").define("show_vanilla_attributes", false);
        HUD_POSITION_ENUM = builder.comment("Position of the level/XP HUD box").defineEnum("hud_position", HudPosition.BOTTOM_LEFT);

        builder.pop();

        // Built last, after every section is popped, so CONFIG contains every value defined above.
        CONFIG = builder.build();
    }

    // ====== Validation helpers ======
    private static boolean validateDimEntry(String entry) {
        // Serves as the element validator for both dimension difficulty lists; a null entry fails.
        if (entry == null) return false;
        int sep = entry.indexOf('=');
        // An entry needs an '=' with text on both sides: '=hard' gives sep 0 and
        // 'minecraft:the_end=' gives sep equal to length - 1, so both fail. indexOf finds the
        // first '=', so any later '=' stays in the value part.
        if (sep <= 0 || sep >= entry.length() - 1) return false;

        String dimPart = entry.substring(0, sep).trim();
        String diffPart = entry.substring(sep + 1).trim();

        // The dimension part is trimmed before the m_135830_ check, so 'minecraft:the_end = hard'
        // passes.
        if (!ResourceLocation.m_135830_(dimPart)) return false;

        // Accept numeric ID or a valid difficulty name
        try {
            // Any integer passes with no range check, e.g. '-3'; only a non-numeric value falls
            // through to the name lookup.
            Integer.parseInt(diffPart);
            return true;
        } catch (NumberFormatException e) {
            return Difficulty.byName(diffPart) != null;
        }
    }

    /**
     * Validates the 'id=value' number lists; the pattern match binds entry and rejects any entry
     * that is not a String.
     */
    private static boolean validateNumEntry(Object obj) {
        if (!(obj instanceof String entry)) return false;
        int sep = entry.indexOf('=');
        if (sep <= 0 || sep >= entry.length() - 1) return false;
        try {
            // The value is parsed before the id is checked. For 'minecraft:the_nether=1.5', sep is
            // 20 and 1.5 parses, so the id part then decides the result through m_135830_.
            Double.parseDouble(entry.substring(sep + 1).trim());
            return ResourceLocation.m_135830_(entry.substring(0, sep).trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Parses 'id=value' entries into a fresh map; entries that fail to parse are skipped. */
    private static <V> Map<String, V> parseEntries(List<? extends String> entries, Function<String, V> parser) {
        // Returns a new HashMap on each call, so a caller can change the result without touching
        // config state.
        Map<String, V> map = new HashMap<>();
        for (String entry : entries) {
            try {
                // No separator check happens here. An entry without '=' gives sep -1, substring(0,
                // -1) throws, and the catch skips the entry, as it does when the parser throws. A
                // repeated key keeps the last value put.
                int sep = entry.indexOf('=');
                map.put(entry.substring(0, sep).trim(), parser.apply(entry.substring(sep + 1).trim()));
            } catch (Exception ignored) {}
        }
        return map;
    }

    // ====== Public accessors ======

    public static int getMaxLevel() {
        // Reads the live config value on each call; the spec holds it within 1 to 10000.
        return MAX_LEVEL.get();
    }

    public static double getMobKillXPBase() {
        return MOB_KILL_XP_BASE.get();
    }

    /** Entity id strings, e.g. "minecraft:armor_stand". */
    public static List<? extends String> getLifeBonusEntityBlacklist() {
        // Unlike ENTITY_BLACKLIST, this list has no cache; each call reads the current config
        // value.
        return LIFE_BONUS_ENTITY_BLACKLIST.get();
    }

    /** Dimension id to minimum player level. Not the difficulty map of getDimensionAccessRestrictionMap. */
    public static Map<String, Integer> getDimensionRestrictionMap() {
        // Keys are the trimmed dimension id strings as written, and values are parsed with
        // Integer.parseInt.
        return parseEntries(DIMENSION_LEVEL_RESTRICTIONS.get(), Integer::parseInt);
    }

    public static Map<String, Double> getDimensionXPBonusMap() {
        return parseEntries(DIMENSION_XP_BONUS.get(), Double::parseDouble);
    }

    public static Map<String, Integer> getUltraMiningBlockXPMap() {
        return parseEntries(ULTRA_MINING_BLOCK_XP.get(), Integer::parseInt);
    }

    public static Map<String, Integer> getUltraMiningTagXPMap() {
        return parseEntries(ULTRA_MINING_TAG_XP.get(), Integer::parseInt);
    }

    public static boolean isEntityBlacklisted(EntityType<?> entityType) {
        // The registry key is fetched first; a type with no key counts as not blacklisted instead
        // of being looked up as null.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (id == null) return false;
        // Reads the cache, not ENTITY_BLACKLIST, so every type answers false until the first load
        // event and an edit counts only after a reload.
        return ENTITY_BLACKLIST_CACHE.contains(id);
    }

    public static int getMobMinDifficultyForDimension(ResourceLocation dimensionId) {
        // parseDifficultyId also returns 0 for an unknown name, so callers cannot tell an unlisted
        // dimension from an unresolvable entry.
        return DIMENSION_MOB_MIN_CACHE.getOrDefault(dimensionId, 0);
    }

    public static Map<String, Integer> getMobMinDifficultyMap() {
        // Builds a snapshot keyed by ResourceLocation.toString(); later cache rebuilds do not
        // change the returned map.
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
        // Takes the same kind of snapshot as getMobMinDifficultyMap, over the access cache.
        Map<String, Integer> copy = new HashMap<>();
        for (Map.Entry<ResourceLocation, Integer> e : DIMENSION_ACCESS_CACHE.entrySet()) {
            copy.put(e.getKey().toString(), e.getValue());
        }
        return copy;
    }

    /** Returns a read-only view of the entity blacklist cache. */
    public static Set<ResourceLocation> getEntityBlacklistCache() {
        // The view is read-only but live: after a reload it shows the rebuilt contents, and during
        // a rebuild it may be briefly empty or partly filled.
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
        // Each step clears and refills only its own cache, so the three are independent; a reader
        // running at the same time may see a cache mid-rebuild.
        rebuildEntityBlacklistCache();
        rebuildDimensionMobMinCache();
        rebuildDimensionAccessCache();
    }

    private static void rebuildEntityBlacklistCache() {
        // Clearing first drops ids that a reload removed from the config.
        ENTITY_BLACKLIST_CACHE.clear();
        for (String entry : ENTITY_BLACKLIST.get()) {
            try {
                // Strings that m_135830_ rejects are skipped, and the try also skips an entry
                // whose ResourceLocation constructor throws, so one bad entry does not stop the
                // rest.
                if (ResourceLocation.m_135830_(entry)) {
                    ENTITY_BLACKLIST_CACHE.add(new ResourceLocation(entry));
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * A number becomes the id directly, and otherwise a Difficulty name maps to its getId(). An
     * unknown name gives 0 instead of failing, so the entry is still cached.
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
                int sep = entry.indexOf('=');
                // Uses the same separator rule as validateDimEntry; entries failing it or the
                // m_135830_ check are skipped instead of cached.
                if (sep <= 0 || sep >= entry.length() - 1) continue;
                String dimPart = entry.substring(0, sep).trim();
                String diffPart = entry.substring(sep + 1).trim();

                if (!ResourceLocation.m_135830_(dimPart)) continue;

                int difficultyLevel = parseDifficultyId(diffPart);
                // A dimension listed twice keeps its last entry, because put overwrites.
                DIMENSION_MOB_MIN_CACHE.put(new ResourceLocation(dimPart), difficultyLevel);
            } catch (Exception ignored) {}
        }
    }

    private static void rebuildDimensionAccessCache() {
        // Parses the same way as rebuildDimensionMobMinCache but fills the access cache; the two
        // lists are independent, so a dimension can have a mob floor with no access requirement,
        // or the reverse.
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

    /**
     * Fills the caches when the config is first loaded.
     */
    @SubscribeEvent
    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        rebuildCaches();
    }

    /**
     * Rebuilds after a config reload, so edits to the three cached lists apply without a restart.
     */
    @SubscribeEvent
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        rebuildCaches();
    }

    public static String getDifficultyTranslationKey(int difficulty) {
        Difficulty difficultyObj = Difficulty.byId(difficulty);
        // Any id for which Difficulty.byId returns null falls back to the translation key of
        // Difficulty.NORMAL.
        return difficultyObj != null ? difficultyObj.getTranslationKey() : Difficulty.NORMAL.getTranslationKey();
    }

    public static String getDifficultyName(int difficulty) {
        Difficulty difficultyObj = Difficulty.byId(difficulty);
        // Falls back to NORMAL's name the same way as getDifficultyTranslationKey.
        return difficultyObj != null ? difficultyObj.getName() : Difficulty.NORMAL.getName();
    }
}
