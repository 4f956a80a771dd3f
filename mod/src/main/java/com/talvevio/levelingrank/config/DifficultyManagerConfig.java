/*
 * Defines the difficulty config spec: a general section with the boss flag and two effect ID
 * lists, plus seventeen tiers of mob scaling and effect settings. The static block creates each
 * tier through createDifficulty, which wraps its thirteen handles in a DifficultyEntry, and stores
 * the tiers in ENTRIES by index so getDifficultyEntry can map a number to a tier. rebuildCaches
 * parses the two lists into ResourceLocation caches and is called by the load and reload handlers,
 * while the boolean and every tier value are read from their handles on each getter call.
 */
package com.talvevio.levelingrank.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DifficultyManagerConfig {

    public static final ForgeConfigSpec CONFIG;

    /**
     * Read through isBossForceAttributeCoreEffectEnabled on each call rather than cached.
     */
    public static final ForgeConfigSpec.BooleanValue BOSS_FORCE_ATTRIBUTE_CORE_EFFECT;

    /**
     * Callers see only the filtered, parsed copy in allowedEffectsCache; getAllowedEffectIds never
     * reads this handle directly.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_EFFECTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ATTRIBUTE_CORE_EFFECTS;

    public static final DifficultyEntry NORMAL;
    public static final DifficultyEntry HARD;
    public static final DifficultyEntry EXPERT;

    public static final DifficultyEntry NIGHTMARE;
    public static final DifficultyEntry NIGHTMARE_1;
    public static final DifficultyEntry NIGHTMARE_2;
    public static final DifficultyEntry NIGHTMARE_3;
    public static final DifficultyEntry NIGHTMARE_4;
    public static final DifficultyEntry NIGHTMARE_5;
    public static final DifficultyEntry NIGHTMARE_6;
    public static final DifficultyEntry NIGHTMARE_7;
    public static final DifficultyEntry NIGHTMARE_8;
    public static final DifficultyEntry NIGHTMARE_9;
    public static final DifficultyEntry NIGHTMARE_10;
    public static final DifficultyEntry NIGHTMARE_11;
    public static final DifficultyEntry NIGHTMARE_12;
    public static final DifficultyEntry NIGHTMARE_13;

    /**
     * The index equals the number prefix of each tier's section name, 0 for 00_normal up to 16 for
     * 16_nightmare13; the size must match the number of tiers assigned below, since a larger array
     * would leave null slots that getDifficultyEntry's bound check lets through.
     */
    private static final DifficultyEntry[] ENTRIES = new DifficultyEntry[17];

    /**
     * Both start empty so the getters return an empty list, not null, until the first
     * rebuildCaches; each rebuild replaces the list whole and never mutates it.
     */
    private static List<ResourceLocation> allowedEffectsCache = List.of();
    private static List<ResourceLocation> attributeCoreEffectsCache = List.of();

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("DifficultyManager configuration", "Location: config/talvevio/levelingrank/DifficultyManager.toml");

        builder.push("general");

        BOSS_FORCE_ATTRIBUTE_CORE_EFFECT = builder
                .comment(
                        "If true, bosses always receive 1 extra AttributeCore effect when AttributeCore is loaded.",
                        "This extra effect is added in addition to boss_effect_min and boss_effect_max."
                )
                .define("boss_force_attribute_core_effect", true);

        // Every element must pass isValidResourceLocation; the default holds five vanilla effects.
        ALLOWED_EFFECTS = builder
                .comment(
                        "Global pool of effects used by normal mobs and bosses.",
                        "Format: effect resource location, example: minecraft:speed"
                )
                .defineList(
                        "allowed_effects",
                        List.of(
                                "minecraft:speed",
                                "minecraft:strength",
                                "minecraft:resistance",
                                "minecraft:fire_resistance",
                                "minecraft:regeneration"
                        ),
                        DifficultyManagerConfig::isValidResourceLocation
                );

        ATTRIBUTE_CORE_EFFECTS = builder
                .comment(
                        "AttributeCore effect pool.",
                        "Used only when the attributecore mod is loaded."
                )
                .defineList(
                        "attribute_core_effects",
                        List.of(
                                "attributecore:starving",
                                "attributecore:cursing",
                                "attributecore:bleeding_touch",
                                "attributecore:doombringer",
                                "attributecore:damnation_mark",
                                "attributecore:abyssal_grasp",
                                "attributecore:voidstep"
                        ),
                        DifficultyManagerConfig::isValidResourceLocation
                );

        // Closes general so the difficulty sections that follow sit at the top level, not inside
        // it.
        builder.pop();

        // Arguments follow createDifficulty's parameter order: health, boss health, damage,
        // reduction percent, chance, then min and max count and min and max level for normal mobs,
        // then the same four for bosses. For NORMAL that gives 1.5x health, 2.0x boss health, 1.3x
        // damage, 0% reduction, 30% chance, 0 to 1 effects at level 1 to 2, and bosses 1 to 2
        // effects at level 1 to 2.
        NORMAL = createDifficulty(builder, "00_normal", 1.5D, 2.0D, 1.3D, 0, 30, 0, 0, 1, 2, 1, 2, 1, 2);
        HARD = createDifficulty(builder, "01_hard", 3.5D, 5.0D, 1.7D, 0, 30, 1, 1, 1, 2, 1, 2, 1, 2);
        EXPERT = createDifficulty(builder, "02_expert", 6.0D, 8.5D, 2.5D, 0, 30, 1, 2, 1, 3, 1, 2, 1, 3);

        // From NIGHTMARE on, damage reduction starts at 18 and rises to 80 by NIGHTMARE_13. From
        // NIGHTMARE_1 on, effect settings stay fixed: normal mobs get exactly 3 effects at level 2
        // to 5, and bosses 1 to 2 effects at level 2 to 5.
        NIGHTMARE = createDifficulty(builder, "03_nightmare", 10.0D, 13.0D, 3.5D, 18, 30, 2, 3, 2, 4, 1, 2, 2, 4);
        NIGHTMARE_1 = createDifficulty(builder, "04_nightmare1", 14.0D, 18.0D, 4.5D, 25, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_2 = createDifficulty(builder, "05_nightmare2", 18.0D, 24.0D, 5.6D, 32, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_3 = createDifficulty(builder, "06_nightmare3", 23.0D, 31.0D, 6.8D, 39, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_4 = createDifficulty(builder, "07_nightmare4", 29.0D, 39.0D, 8.1D, 46, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_5 = createDifficulty(builder, "08_nightmare5", 36.0D, 48.0D, 9.5D, 52, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_6 = createDifficulty(builder, "09_nightmare6", 44.0D, 58.0D, 11.0D, 57, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_7 = createDifficulty(builder, "10_nightmare7", 53.0D, 69.0D, 12.6D, 63, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_8 = createDifficulty(builder, "11_nightmare8", 63.0D, 81.0D, 14.3D, 68, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_9 = createDifficulty(builder, "12_nightmare9", 74.0D, 94.0D, 16.1D, 72, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_10 = createDifficulty(builder, "13_nightmare10", 86.0D, 108.0D, 18.0D, 76, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_11 = createDifficulty(builder, "14_nightmare11", 99.0D, 123.0D, 20.0D, 78, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_12 = createDifficulty(builder, "15_nightmare12", 113.0D, 139.0D, 22.1D, 79, 30, 3, 3, 2, 5, 1, 2, 2, 5);
        NIGHTMARE_13 = createDifficulty(builder, "16_nightmare13", 128.0D, 156.0D, 24.3D, 80, 30, 3, 3, 2, 5, 1, 2, 2, 5);

        // The slot index is the difficulty number getDifficultyEntry takes, so reordering these
        // lines changes which tier a number selects.
        ENTRIES[0] = NORMAL;
        ENTRIES[1] = HARD;
        ENTRIES[2] = EXPERT;
        ENTRIES[3] = NIGHTMARE;
        ENTRIES[4] = NIGHTMARE_1;
        ENTRIES[5] = NIGHTMARE_2;
        ENTRIES[6] = NIGHTMARE_3;
        ENTRIES[7] = NIGHTMARE_4;
        ENTRIES[8] = NIGHTMARE_5;
        ENTRIES[9] = NIGHTMARE_6;
        ENTRIES[10] = NIGHTMARE_7;
        ENTRIES[11] = NIGHTMARE_8;
        ENTRIES[12] = NIGHTMARE_9;
        ENTRIES[13] = NIGHTMARE_10;
        ENTRIES[14] = NIGHTMARE_11;
        ENTRIES[15] = NIGHTMARE_12;
        ENTRIES[16] = NIGHTMARE_13;

        // Build only after every define. The load and reload events fill the caches, as no value
        // can be read before the file is loaded.
        CONFIG = builder.build();
    }

    /**
     * Each call nests its keys under difficulty.<name>, so NIGHTMARE's health key reads
     * difficulty.03_nightmare.health_multiplier; the two-digit prefix matches the tier's ENTRIES
     * index.
     */
    private static DifficultyEntry createDifficulty(
            ForgeConfigSpec.Builder builder,
            String name,
            double healthMultiplier,
            double bossHealthMultiplier,
            double damageMultiplier,
            int damageReductionPercent,
            int normalMobsEffectChance,
            int normalMobsEffectMin,
            int normalMobsEffectMax,
            int normalMobsEffectMinLevel,
            int normalMobsEffectMaxLevel,
            int bossEffectMin,
            int bossEffectMax,
            int bossEffectMinLevel,
            int bossEffectMaxLevel
    ) {
        builder.push("difficulty");
        builder.push(name);

        // The thirteen handles go to the DifficultyEntry constructor in parameter order; most
        // share the type IntValue, so swapping two would still compile and silently mix up
        // settings.
        DifficultyEntry entry = new DifficultyEntry(
                builder.comment("Mob health multiplier")
                        .defineInRange("health_multiplier", healthMultiplier, 0.0D, Double.MAX_VALUE),
                builder.comment("Boss health multiplier")
                        .defineInRange("boss_health_multiplier", bossHealthMultiplier, 0.0D, Double.MAX_VALUE),
                builder.comment("Mob damage multiplier")
                        .defineInRange("damage_multiplier", damageMultiplier, 0.0D, Double.MAX_VALUE),
                builder.comment("Fake damage reduction percent. Example: 40 = 40%, 80 = 80%")
                        .defineInRange("damage_reduction_percent", damageReductionPercent, 0, Integer.MAX_VALUE),
                builder.comment("Chance for normal mobs to get effects")
                        .defineInRange("normal_mobs_effect_chance", normalMobsEffectChance, 0, 100),
                builder.comment("Minimum amount of effects for normal mobs")
                        .defineInRange("normal_mobs_effect_min", normalMobsEffectMin, 0, Integer.MAX_VALUE),
                builder.comment("Maximum amount of effects for normal mobs")
                        .defineInRange("normal_mobs_effect_max", normalMobsEffectMax, 0, Integer.MAX_VALUE),
                builder.comment("Minimum effect level for normal mobs")
                        .defineInRange("normal_mobs_effect_min_level", normalMobsEffectMinLevel, 1, Integer.MAX_VALUE),
                builder.comment("Maximum effect level for normal mobs")
                        .defineInRange("normal_mobs_effect_max_level", normalMobsEffectMaxLevel, 1, Integer.MAX_VALUE),
                builder.comment("Minimum amount of effects for bosses")
                        .defineInRange("boss_effect_min", bossEffectMin, 0, Integer.MAX_VALUE),
                builder.comment("Maximum amount of effects for bosses")
                        .defineInRange("boss_effect_max", bossEffectMax, 0, Integer.MAX_VALUE),
                builder.comment("Minimum effect level for bosses")
                        .defineInRange("boss_effect_min_level", bossEffectMinLevel, 1, Integer.MAX_VALUE),
                builder.comment("Maximum effect level for bosses")
                        .defineInRange("boss_effect_max_level", bossEffectMaxLevel, 1, Integer.MAX_VALUE)
        );

        // Pops name and then difficulty, the reverse of the pushes, so the builder is back at the
        // top level and the next call starts a fresh difficulty.<name> path.
        builder.pop();
        builder.pop();
        return entry;
    }

    /**
     * Per-element list validator: a value that is not a String, or a String for which
     * ResourceLocation.m_135830_ returns false, fails.
     */
    private static boolean isValidResourceLocation(Object obj) {
        return obj instanceof String str && ResourceLocation.m_135830_(str);
    }

    /**
     * Keeps only entries accepted by ResourceLocation.m_135830_, in their file order and with
     * duplicates kept, and wraps the result so callers can't change it. An empty list in the file
     * gives an empty cache, and ["minecraft:speed", "minecraft:speed"] gives two equal entries.
     */
    private static List<ResourceLocation> parseResourceLocations(List<? extends String> entries) {
        List<ResourceLocation> parsed = new ArrayList<>();
        for (String entry : entries) {
            if (ResourceLocation.m_135830_(entry)) {
                parsed.add(new ResourceLocation(entry));
            }
        }
        return Collections.unmodifiableList(parsed);
    }

    /**
     * Replaces both caches with lists built from the current values; since it reads the handles,
     * it must run only after the file is loaded.
     */
    public static void rebuildCaches() {
        allowedEffectsCache = parseResourceLocations(ALLOWED_EFFECTS.get());
        attributeCoreEffectsCache = parseResourceLocations(ATTRIBUTE_CORE_EFFECTS.get());
    }

    @SubscribeEvent
    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        // The mod's other config files load one by one before this one, each with its own event.
        if (event.getConfig().getSpec() == CONFIG) rebuildCaches();
    }

    /**
     * Refreshes both caches on a Reloading event so edited effect lists reach getAllowedEffectIds
     * and getAttributeCoreEffectIds.
     */
    @SubscribeEvent
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        rebuildCaches();
    }

    /**
     * Any number outside 0 to 16 falls back to NORMAL instead of throwing: -1 and 17 both give
     * NORMAL, while 5 gives NIGHTMARE_2.
     */
    public static DifficultyEntry getDifficultyEntry(int difficulty) {
        if (difficulty < 0 || difficulty >= ENTRIES.length) {
            return ENTRIES[0];
        }

        return ENTRIES[difficulty];
    }

    /**
     * Returns the unmodifiable cached list, which is empty before the first load.
     */
    public static List<ResourceLocation> getAllowedEffectIds() {
        return allowedEffectsCache;
    }

    public static List<ResourceLocation> getAttributeCoreEffectIds() {
        return attributeCoreEffectsCache;
    }

    /**
     * Read from the handle on each call, so a reload takes effect without rebuildCaches.
     */
    public static boolean isBossForceAttributeCoreEffectEnabled() {
        return BOSS_FORCE_ATTRIBUTE_CORE_EFFECT.get();
    }

    /**
     * Holds the config handles for one tier rather than their values, so each getter returns
     * whatever the loaded file currently holds.
     */
    public static class DifficultyEntry {
        private final ForgeConfigSpec.DoubleValue healthMultiplier;
        private final ForgeConfigSpec.DoubleValue bossHealthMultiplier;
        private final ForgeConfigSpec.DoubleValue damageMultiplier;
        private final ForgeConfigSpec.IntValue damageReductionPercent;

        private final ForgeConfigSpec.IntValue normalMobsEffectChance;
        private final ForgeConfigSpec.IntValue normalMobsEffectMin;
        private final ForgeConfigSpec.IntValue normalMobsEffectMax;
        private final ForgeConfigSpec.IntValue normalMobsEffectMinLevel;
        private final ForgeConfigSpec.IntValue normalMobsEffectMaxLevel;

        private final ForgeConfigSpec.IntValue bossEffectMin;
        private final ForgeConfigSpec.IntValue bossEffectMax;
        private final ForgeConfigSpec.IntValue bossEffectMinLevel;
        private final ForgeConfigSpec.IntValue bossEffectMaxLevel;

        public DifficultyEntry(
                ForgeConfigSpec.DoubleValue healthMultiplier,
                ForgeConfigSpec.DoubleValue bossHealthMultiplier,
                ForgeConfigSpec.DoubleValue damageMultiplier,
                ForgeConfigSpec.IntValue damageReductionPercent,
                ForgeConfigSpec.IntValue normalMobsEffectChance,
                ForgeConfigSpec.IntValue normalMobsEffectMin,
                ForgeConfigSpec.IntValue normalMobsEffectMax,
                ForgeConfigSpec.IntValue normalMobsEffectMinLevel,
                ForgeConfigSpec.IntValue normalMobsEffectMaxLevel,
                ForgeConfigSpec.IntValue bossEffectMin,
                ForgeConfigSpec.IntValue bossEffectMax,
                ForgeConfigSpec.IntValue bossEffectMinLevel,
                ForgeConfigSpec.IntValue bossEffectMaxLevel
        ) {
            this.healthMultiplier = healthMultiplier;
            this.bossHealthMultiplier = bossHealthMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.damageReductionPercent = damageReductionPercent;

            this.normalMobsEffectChance = normalMobsEffectChance;
            this.normalMobsEffectMin = normalMobsEffectMin;
            this.normalMobsEffectMax = normalMobsEffectMax;
            this.normalMobsEffectMinLevel = normalMobsEffectMinLevel;
            this.normalMobsEffectMaxLevel = normalMobsEffectMaxLevel;

            this.bossEffectMin = bossEffectMin;
            this.bossEffectMax = bossEffectMax;
            this.bossEffectMinLevel = bossEffectMinLevel;
            this.bossEffectMaxLevel = bossEffectMaxLevel;
        }

        public double getHealthMultiplier() {
            return healthMultiplier.get();
        }

        public double getBossHealthMultiplier() {
            return bossHealthMultiplier.get();
        }

        public double getDamageMultiplier() {
            return damageMultiplier.get();
        }

        /**
         * The spec bounds this only by 0 and Integer.MAX_VALUE, so values above 100 are accepted
         * as stored.
         */
        public int getDamageReductionPercent() {
            return damageReductionPercent.get();
        }

        /**
         * Stays within 0 to 100, the range set in the spec.
         */
        public int getNormalMobsEffectChance() {
            return normalMobsEffectChance.get();
        }

        public int getNormalMobsEffectMin() {
            return normalMobsEffectMin.get();
        }

        public int getNormalMobsEffectMax() {
            return normalMobsEffectMax.get();
        }

        /**
         * Both level getters return at least 1 by the spec's range, while the count getters may
         * return 0.
         */
        public int getNormalMobsEffectMinLevel() {
            return normalMobsEffectMinLevel.get();
        }

        public int getNormalMobsEffectMaxLevel() {
            return normalMobsEffectMaxLevel.get();
        }

        public int getBossEffectMin() {
            return bossEffectMin.get();
        }

        public int getBossEffectMax() {
            return bossEffectMax.get();
        }

        public int getBossEffectMinLevel() {
            return bossEffectMinLevel.get();
        }

        public int getBossEffectMaxLevel() {
            return bossEffectMaxLevel.get();
        }
    }
}
