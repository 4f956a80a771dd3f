/*
 * Declares the challenge event settings as a Forge config spec and exposes them through static
 * value handles and two getters. The static block builds the spec once, when the class loads,
 * under the general, waves and boss sections, so full keys read as general.target_kills or
 * boss.boss_entity.
 */
package com.talvevio.levelingrank.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ChallengeEventConfig {

    public static final ForgeConfigSpec CONFIG;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue TARGET_KILLS;
    public static final ForgeConfigSpec.IntValue EVENT_TIME_LIMIT_TICKS;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WAVE_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue RANDOMIZE_WAVE_ENTITY;
    public static final ForgeConfigSpec.ConfigValue<String> BOSS_ENTITY;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("general");
        ENABLED = builder
                .comment("Enable the challenge event system.")
                .define("enabled", true);

        // Accepted range is 1 to 100000 kills; 100 is the default.
        TARGET_KILLS = builder
                .comment("Kills required before boss phase starts.")
                .defineInRange("target_kills", 100, 1, 100_000);

        // A tick is 1/20 of a second, so the default 18000 is 900 seconds, the floor 20 is one
        // second and the ceiling 20 * 60 * 60 * 6 = 432000 is six hours.
        EVENT_TIME_LIMIT_TICKS = builder
                .comment("Combat time limit in ticks. Default = 15 minutes.")
                .defineInRange("event_time_limit_ticks", 18000, 20, 20 * 60 * 60 * 6);
        // Each push needs its pop before the next section starts, or waves would nest inside
        // general.
        builder.pop();

        builder.push("waves");
        // The validator runs on each list element, so every ID is checked on its own by
        // isValidEntityId.
        WAVE_ENTITIES = builder
                .comment("List of entity IDs used for wave spawns. One random valid entity is chosen each spawn.")
                .defineList(
                        "wave_entities",
                        List.of("minecraft:zombie"),
                        ChallengeEventConfig::isValidEntityId
                );

        RANDOMIZE_WAVE_ENTITY = builder
                .comment("If true, picks a random valid wave entity each spawn. If false, uses the first valid one.")
                .define("randomize_wave_entity", true);
        builder.pop();

        builder.push("boss");
        BOSS_ENTITY = builder
                .comment("Single entity ID used for the boss.")
                .define(
                        "boss_entity",
                        "minecraft:zombie",
                        ChallengeEventConfig::isValidEntityId
                );
        builder.pop();

        CONFIG = builder.build();
    }

    /**
     * Accepts only a String for which ResourceLocation.m_135820_ returns non-null; any other type,
     * such as a number in the file, fails.
     */
    private static boolean isValidEntityId(Object obj) {
        return obj instanceof String s && ResourceLocation.m_135820_(s) != null;
    }

    /**
     * Reads the handle on every call, so values from a reload are seen; nothing is cached here.
     */
    public static List<? extends String> getWaveEntities() {
        return WAVE_ENTITIES.get();
    }

    public static String getBossEntity() {
        return BOSS_ENTITY.get();
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        // Nothing needed right now.
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        // Nothing needed right now.
    }
}
