/*
 * Loads per-difficulty unlock requirements from a JSON file in the game's config folder, copying a
 * default from the mod jar the first time. Each requirement is a point threshold plus an optional
 * kill count of one entity type. The file loads once during common setup and again lazily whenever
 * a lookup finds the loaded flag false, so every query goes through getRequirement. A difficulty's
 * points act as the cap for the difficulty below it: progress at difficulty N is measured against
 * the requirement of N+1. Integer.MAX_VALUE means no reachable threshold.
 */
package com.talvevio.levelingrank.ldifficulty;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DifficultyRequirements {

    private static final String CONFIG_FILE_NAME = "difficulty_requirements.json";
    private static final String DEFAULT_RESOURCE_PATH = "/config/levelingrank/" + CONFIG_FILE_NAME;
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve(CONFIG_FILE_NAME);

    /**
     * Highest int the int overloads accept; anything outside 0..MAX_DIFFICULTY yields null before
     * reaching Difficulty.byId.
     */
    public static final int MAX_DIFFICULTY = Difficulty.values().length - 1;

    private static final Map<Difficulty, Requirement> REQUIREMENTS = new EnumMap<>(Difficulty.class);
    /**
     * Stays false after a failed load, so the next lookup retries loadConfig instead of serving an
     * empty map.
     */
    private static boolean loaded = false;

    public record KillRequirement(ResourceLocation entity, int count) {}
    public record Requirement(int points, KillRequirement killRequirement) {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the file read to the main thread, after parallel mod setup has
        // finished.
        event.enqueueWork(DifficultyRequirements::loadConfig);
    }

    public static void loadConfig() {
        // Cleared first so a reload keeps no entries the new file drops; on failure the map is
        // left empty or partial and loaded is false.
        REQUIREMENTS.clear();
        try {
            if (!Files.exists(CONFIG_PATH)) {
                // The jar default is written only when no file exists, so user edits survive later
                // loads.
                copyDefaultFromJar();
            }
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Throws if the top-level value is not a JSON object, which ends in the catch
                // below.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                parseConfig(json);
                loaded = true;
            }
        } catch (Exception e) {
            System.err.println("[LevelingRank] Error loading difficulty requirements: " + e);
            loaded = false;
        }
    }

    public static void reloadConfig() {
        loaded = false;
        loadConfig();
    }

    /**
     * A missing bundled resource is reported as an IOException, so loadConfig logs it and leaves
     * loaded false.
     */
    private static void copyDefaultFromJar() throws IOException {
        Files.createDirectories(CONFIG_DIR);
        try (InputStream stream = DifficultyRequirements.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (stream == null) {
                throw new IOException("Default difficulty requirements file not found in jar: " + DEFAULT_RESOURCE_PATH);
            }
            Files.copy(stream, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void parseConfig(JsonObject json) {
        // Accepts either {"requirements": {...}} or the difficulty map at top level; a non-object
        // "requirements" value throws and fails the whole load.
        JsonObject root = json.has("requirements") ? json.getAsJsonObject("requirements") : json;

        // NORMAL is always present with zero points and no kill requirement, whatever the file
        // says.
        REQUIREMENTS.put(Difficulty.NORMAL, new Requirement(0, null));

        for (Difficulty difficulty : Difficulty.values()) {
            if (difficulty == Difficulty.NORMAL) continue;
            // A difficulty absent from the file gets no entry, so its lookups return null and
            // point queries treat it as Integer.MAX_VALUE.
            if (!root.has(difficulty.getName())) continue;

            try {
                JsonObject entry = root.getAsJsonObject(difficulty.getName());
                // Omitting "points" makes the difficulty unreachable by points.
                int points = entry.has("points") ? entry.get("points").getAsInt() : Integer.MAX_VALUE;
                KillRequirement killRequirement = null;

                if (entry.has("kill_requirement")) {
                    JsonObject killObj = entry.getAsJsonObject("kill_requirement");
                    // The kill requirement is kept only when both fields exist and count is
                    // positive; a count of 0 leaves it null.
                    if (killObj.has("entity") && killObj.has("count")) {
                        ResourceLocation entityId = new ResourceLocation(killObj.get("entity").getAsString());
                        int count = killObj.get("count").getAsInt();
                        if (count > 0) {
                            killRequirement = new KillRequirement(entityId, count);
                        }
                    }
                }
                // Stored only after every field has parsed, so an entry that throws midway, such
                // as a non-object value or an invalid entity id, is skipped whole while other
                // difficulties still load.
                REQUIREMENTS.put(difficulty, new Requirement(points, killRequirement));
            } catch (Exception ignored) {
            }
        }
    }

    private static Requirement getRequirement(Difficulty targetDifficulty) {
        // A file that keeps failing is re-read on every lookup.
        if (!loaded) loadConfig();
        return REQUIREMENTS.get(targetDifficulty);
    }

    public static Requirement getRequirementFor(Difficulty targetDifficulty) {
        return getRequirement(targetDifficulty);
    }

    public static Requirement getRequirementFor(int targetDifficulty) {
        if (targetDifficulty < 0 || targetDifficulty > MAX_DIFFICULTY) return null;
        return getRequirement(Difficulty.byId(targetDifficulty));
    }

    public static int getPointsRequiredForLevel(int targetDifficulty) {
        Requirement requirement = getRequirementFor(targetDifficulty);
        return requirement != null ? requirement.points() : Integer.MAX_VALUE;
    }

    /**
     * If difficulty 2 requires 500, getMaxPointsForDifficulty(1) returns 500; at MAX_DIFFICULTY
     * there is no next level, so Integer.MAX_VALUE comes back.
     */
    public static int getMaxPointsForDifficulty(int currentDifficulty) {
        int nextDifficulty = currentDifficulty + 1;
        if (nextDifficulty > MAX_DIFFICULTY) return Integer.MAX_VALUE;
        return getPointsRequiredForLevel(nextDifficulty);
    }

    public static KillRequirement getKillRequirementFor(int targetDifficulty) {
        Requirement requirement = getRequirementFor(targetDifficulty);
        return requirement != null ? requirement.killRequirement() : null;
    }

    public static KillRequirement getKillRequirementFor(Difficulty targetDifficulty) {
        Requirement requirement = getRequirementFor(targetDifficulty);
        return requirement != null ? requirement.killRequirement() : null;
    }

    public static boolean hasKillRequirement(int targetDifficulty) {
        return getKillRequirementFor(targetDifficulty) != null;
    }

    /**
     * At difficulty 1, with 500 required for 2, this becomes true at 500 points; it is always
     * false at the top difficulty.
     */
    public static boolean canUseChallengeItem(int points, int currentDifficulty) {
        int nextDifficulty = currentDifficulty + 1;
        if (nextDifficulty > MAX_DIFFICULTY) return false;
        return points >= getPointsRequiredForLevel(nextDifficulty);
    }

    /**
     * False both at the top difficulty and when the next threshold is undefined, since both come
     * back as Integer.MAX_VALUE.
     */
    public static boolean canGainMorePoints(int points, int currentDifficulty) {
        int max = getMaxPointsForDifficulty(currentDifficulty);
        if (max == Integer.MAX_VALUE) return false;
        return points < max;
    }

    /**
     * With a 500 cap, 320 points gives 180 and 600 gives 0; having no cap also gives 0.
     */
    public static int getPointsToMax(int points, int currentDifficulty) {
        int max = getMaxPointsForDifficulty(currentDifficulty);
        if (max == Integer.MAX_VALUE) return 0;
        return Math.max(0, max - points);
    }

    public static int getPointsToNextDifficulty(int points, int currentDifficulty) {
        return getPointsToMax(points, currentDifficulty);
    }

    /**
     * The division runs in double, so points * 100 cannot overflow int. 320 of 500 gives 64, and
     * results over 100 clamp to 100. A missing or non-positive threshold reports 100 rather than
     * dividing by it.
     */
    public static int getProgressPercentage(int points, int currentDifficulty) {
        int required = getMaxPointsForDifficulty(currentDifficulty);
        if (required == Integer.MAX_VALUE || required <= 0) return 100;
        return Math.min(100, (int) ((points * 100.0) / required));
    }

    @Deprecated
    public static int getPointsForDifficulty(int difficulty) {
        return getPointsRequiredForLevel(difficulty);
    }

    @Deprecated
    public static int getNextDifficultyPoints(int currentDifficulty) {
        return getMaxPointsForDifficulty(currentDifficulty);
    }

    @Deprecated
    public static int getMaxFarmPoints(int difficulty) {
        return getMaxPointsForDifficulty(difficulty);
    }

    @Deprecated
    public static boolean hasMaxFarmPoints(int points, int difficulty) {
        // Despite its name, this tests whether the next difficulty's threshold is met, the same
        // test as canUseChallengeItem.
        return canUseChallengeItem(points, difficulty);
    }

    @Deprecated
    public static boolean canUnlockDifficulty(int points, int targetDifficulty) {
        return points >= getPointsRequiredForLevel(targetDifficulty);
    }

    @Deprecated
    public static int getMaxDifficultyForPoints(int points) {
        // Walks difficulties in declaration order and stops at the first whose requirement is
        // missing or unmet, returning the id of the last one passed. With thresholds 100 then 500,
        // 300 points returns the first one's id; meeting none returns 0.
        int unlocked = 0;
        for (Difficulty difficulty : Difficulty.values()) {
            if (difficulty == Difficulty.NORMAL) continue;
            Requirement requirement = getRequirementFor(difficulty);
            if (requirement == null || points < requirement.points()) {
                return unlocked;
            }
            unlocked = difficulty.getId();
        }
        return unlocked;
    }
}
