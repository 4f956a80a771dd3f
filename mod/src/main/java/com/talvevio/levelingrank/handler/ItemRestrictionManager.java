package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Manages player difficulty restrictions for items and blocks.
 * Loads rules from: config/talvevio/levelingrank/levelingrank_restrictions.json
 */
public class ItemRestrictionManager {
    /**
     * Classpath location of the bundled default. It is copied to CONFIG_PATH when that file is
     * missing, and read directly if the disk file cannot be used.
     */
    private static final String CONFIG_FILE_NAME = "levelingrank_restrictions.json";
    private static final String DEFAULT_RESOURCE_PATH = "/config/levelingrank/levelingrank_restrictions.json";
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve(CONFIG_FILE_NAME);

    // Map: item or block registry name → required difficulty ID
    private static final Map<String, Integer> RESTRICTIONS = new ConcurrentHashMap<>();
    // Map: tag name → required difficulty ID
    private static final Map<String, Integer> TAG_RESTRICTIONS = new ConcurrentHashMap<>();
    
    // Cache parsed TagKeys (item and block registries differ)
    private static final Map<String, TagKey<Item>> ITEM_TAG_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, TagKey<Block>> BLOCK_TAG_CACHE = new ConcurrentHashMap<>();
    
    // Player-specific message cooldown to prevent chat spam
    private static final Map<UUID, Long> LAST_MESSAGE_TIME = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_MESSAGE_KEY = new ConcurrentHashMap<>();
    private static final long MESSAGE_COOLDOWN_MS = 1200; // 1.2 seconds
    
    /**
     * Volatile so that ensureLoaded and isLoaded on another thread see the value written by the
     * last load.
     */
    private static volatile boolean loaded = false;

    /**
     * Loads restrictions from config file. Creates default if missing.
     */
    public static void loadRestrictions() {
        // While the maps are being cleared and refilled, lookups see empty rules and return -1.
        loaded = false;
        RESTRICTIONS.clear();
        TAG_RESTRICTIONS.clear();
        // The tag caches are keyed by tag name, so they are cleared with the rules. Otherwise
        // names dropped from the config would stay cached.
        ITEM_TAG_CACHE.clear();
        BLOCK_TAG_CACHE.clear();

        // Any IOException here, whether from a missing bundled resource, a failed copy or a failed
        // read, falls back to the bundled default, and so does a file that does not parse as a
        // JSON object.
        try {
            // Ensure default exists
            if (!Files.exists(CONFIG_PATH)) {
                // Only reached when the file is absent, so a user-edited file is never
                // overwritten.
                extractDefaultFromJar();
            }

            // Load from disk
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                parseJson(json);
            }

            // Set only after the disk file parsed completely.
            loaded = true;

        } catch (IOException | RuntimeException e) {
            // Fallback: try loading directly from JAR
            loadFromJarDirectly();
        }
    }

    /**
     * Reloads restrictions at runtime
     */
    public static void reload() {
        loadRestrictions();
    }

    /**
     * Ensures restrictions are loaded before use (safety net)
     */
    public static void ensureLoaded() {
        // While loading keeps failing, every call retries the full load.
        if (!loaded) {
            loadRestrictions();
        }
    }

    /**
     * Returns true if restrictions are currently loaded
     */
    public static boolean isLoaded() {
        return loaded;
    }

    private static void extractDefaultFromJar() throws IOException {
        try (InputStream resourceStream = ItemRestrictionManager.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream == null) {
                throw new IOException("Default resource not found in JAR: " + DEFAULT_RESOURCE_PATH);
            }
            Files.createDirectories(CONFIG_DIR);
            // REPLACE_EXISTING also covers a file that appears between the existence check and the
            // copy.
            Files.copy(resourceStream, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void loadFromJarDirectly() {
        try (InputStream resourceStream = ItemRestrictionManager.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream != null) {
                // Files.newBufferedReader above reads UTF-8, while this reader uses the platform
                // default charset.
                JsonObject json = JsonParser.parseReader(new InputStreamReader(resourceStream)).getAsJsonObject();
                parseJson(json);
                // If the resource is missing or unreadable, the maps stay empty and loaded stays
                // false, so ensureLoaded will try again.
                loaded = true;
            }
        } catch (IOException ignored) {}
    }

    /**
     * Both sections are optional. Entries under "items" serve blocks too, so an item and a block
     * with the same registry name share one rule. Entries whose value does not parse are skipped
     * without notice.
     */
    private static void parseJson(JsonObject json) {
        // Items
        if (json.has("items")) {
            JsonObject items = json.getAsJsonObject("items");
            for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
                Integer difficultyId = parseDifficultyValue(entry.getValue());
                if (difficultyId != null) {
                    // The key is stored as written. Lookups use the full "namespace:path" form, so
                    // a key without a namespace never matches.
                    RESTRICTIONS.put(entry.getKey(), difficultyId);
                }
            }
        }

        // Tags
        if (json.has("tags")) {
            JsonObject tags = json.getAsJsonObject("tags");
            for (Map.Entry<String, JsonElement> entry : tags.entrySet()) {
                Integer difficultyId = parseDifficultyValue(entry.getValue());
                if (difficultyId != null) {
                    TAG_RESTRICTIONS.put(entry.getKey(), difficultyId);
                }
            }
        }
    }

    /**
     * Accepts a JSON number, a difficulty name, or a numeric string. Booleans, null, arrays and
     * objects yield null, which skips the entry.
     */
    private static Integer parseDifficultyValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return null;
        if (element.getAsJsonPrimitive().isNumber()) {
            // A fractional number is truncated, so 2.7 becomes 2.
            return element.getAsInt();
        } else if (element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString().trim();
            // Try difficulty name
            Difficulty difficulty = Difficulty.byName(value);
            if (difficulty != null) {
                return difficulty.getId();
            }
            // Fallback: try numeric string
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    /**
     * Gets required difficulty for an item stack.
     * Checks by-item first, then tag-based.
     */
    public static int getRequiredDifficulty(ItemStack stack) {
        // Check by-item restriction
        ResourceLocation itemId = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        String itemKey = itemId.toString(); // e.g., "minecraft:diamond"
        // A per-item rule wins over every tag rule, even a higher one.
        if (RESTRICTIONS.containsKey(itemKey)) {
            return RESTRICTIONS.get(itemKey);
        }

        // Check tag restrictions: of several matching tags the highest requirement holds
        int required = -1;
        for (Map.Entry<String, Integer> entry : TAG_RESTRICTIONS.entrySet()) {
            String tagName = entry.getKey();
            // Items and blocks use separate caches because the same tag name produces a different
            // registry key for each. A null result is not stored by computeIfAbsent, so an
            // unparseable name is parsed again on every lookup.
            TagKey<Item> tag = ITEM_TAG_CACHE.computeIfAbsent(tagName, name -> {
                ResourceLocation loc = ResourceLocation.m_135820_(name);
                return loc != null ? TagKey.m_203882_(Registries.f_256913_, loc) : null;
            });
            if (tag != null && stack.m_204117_(tag)) {
                required = Math.max(required, entry.getValue());
            }
        }

        // -1 means no rule applies.
        return required;
    }

    /**
     * Gets required difficulty for a block state.
     */
    public static int getRequiredDifficulty(BlockState state) {
        // Check by-block restriction
        ResourceLocation blockId = state.m_60734_().m_204297_().m_205785_().m_135782_();
        String blockKey = blockId.toString();
        if (RESTRICTIONS.containsKey(blockKey)) {
            return RESTRICTIONS.get(blockKey);
        }

        // Check tag restrictions: of several matching tags the highest requirement holds
        int required = -1;
        for (Map.Entry<String, Integer> entry : TAG_RESTRICTIONS.entrySet()) {
            String tagName = entry.getKey();
            TagKey<Block> tag = BLOCK_TAG_CACHE.computeIfAbsent(tagName, name -> {
                ResourceLocation loc = ResourceLocation.m_135820_(name);
                return loc != null ? TagKey.m_203882_(Registries.f_256747_, loc) : null;
            });
            if (tag != null && state.m_204336_(tag)) {
                required = Math.max(required, entry.getValue());
            }
        }

        return required;
    }

    /**
     * Gets player's current difficulty level.
     */
    public static int getPlayerDifficulty(Player player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                .map(ILevelDifficultyData::getCurrentDifficulty)
                .orElse(0); // Default when capability is missing
    }

    /**
     * Sends a cooldown-limited action bar message to the player.
     */
    public static void sendRequirementMessage(Player player, int requiredDifficulty, String translationKey) {
        // Non-server players get no message and leave the cooldown untouched.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        
        UUID playerId = serverPlayer.m_20148_();
        long now = System.currentTimeMillis();
        // Only a repeat of the same key and level within 1200 ms is dropped. A different message
        // is shown at once. Example: the same message at 0 ms and 1000 ms shows once, and again at
        // 1300 ms.
        String uniqueKey = translationKey + ":" + requiredDifficulty;

        // With no entry the last time is 0, so a player's first message always passes.
        long lastTime = LAST_MESSAGE_TIME.getOrDefault(playerId, 0L);
        String lastKey = LAST_MESSAGE_KEY.get(playerId);

        if (uniqueKey.equals(lastKey) && (now - lastTime) < MESSAGE_COOLDOWN_MS) {
            return;
        }

        // An id with no matching Difficulty is shown as the raw number in red.
        Difficulty difficulty = Difficulty.byId(requiredDifficulty);
        Component difficultyName = difficulty != null 
            ? difficulty.getColoredName()
            : Component.m_237113_(String.valueOf(requiredDifficulty)).m_130940_(ChatFormatting.RED);

        serverPlayer.m_5661_(
            Component.m_237110_(translationKey, difficultyName).m_130940_(ChatFormatting.RED),
            true
        );

        // Updated only when a message is actually sent, so suppressed attempts do not extend the
        // cooldown.
        LAST_MESSAGE_TIME.put(playerId, now);
        LAST_MESSAGE_KEY.put(playerId, uniqueKey);
    }
}
