/*
 * Blocks players from mining, breaking or using certain blocks until their rank is high enough, by
 * cancelling server-side block events. Two separate rule sets run side by side. The first is a
 * difficulty rule set read from a JSON file in the config directory into BLOCK_RESTRICTIONS and
 * TAG_RESTRICTIONS; the file is copied from the JAR when missing, and the JAR copy is used if
 * reading the file fails. The second is a level rule set taken from JsonRestrictionUtil for type
 * "mineable". Each set looks up a block by its registry id first, then by tag, and gives -1 when
 * nothing matches; both lookups share TAG_CACHE.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.google.gson.Gson;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Registered on the MOD bus, so only onCommonSetup here receives events; game events go to the
 * nested ForgeEvents on the FORGE bus.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MineableRestrictionHandler {
    private static final Gson GSON = new Gson();
    private static final String CONFIG_FILE_NAME = "levelingrank_mineable.json";
    private static final String DEFAULT_RESOURCE_PATH = "/config/levelingrank/levelingrank_mineable.json";
    /**
     * The file on disk sits under the config directory at
     * talvevio/levelingrank/levelingrank_mineable.json, while its JAR default uses the separate
     * classpath path above.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve(CONFIG_FILE_NAME);

    /**
     * Maps a block id string of the form namespace:path to a required difficulty id; parseJson
     * fills it and getRequiredDifficulty reads it.
     */
    private static final Map<String, Integer> BLOCK_RESTRICTIONS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> TAG_RESTRICTIONS = new ConcurrentHashMap<>();
    /**
     * Holds TagKey objects by tag name for both getRequiredDifficulty and getRequiredLevel;
     * reloadRestrictions clears it.
     */
    private static final Map<String, TagKey<Block>> TAG_CACHE = new ConcurrentHashMap<>();
    /**
     * Together with LAST_MESSAGE_KEY, keeps the last difficulty message shown to each player so
     * sendRequirementMessage can hold back repeats.
     */
    private static final Map<UUID, Long> LAST_MESSAGE_TIME = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_MESSAGE_KEY = new ConcurrentHashMap<>();
    /**
     * If the same message comes again 800 ms after the last one it is held back; at 1300 ms it is
     * shown.
     */
    private static final long MESSAGE_COOLDOWN_MS = 1200L;
    /**
     * Set only after a parse has succeeded. While it is false, the difficulty handlers call
     * loadRestrictions on each event, so a failed load is retried later.
     */
    private static boolean loaded = false;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // The load is queued with enqueueWork rather than run directly inside the setup handler.
        event.enqueueWork(MineableRestrictionHandler::loadRestrictions);
    }

    public static void loadRestrictions() {
        // Both maps are cleared first because parseJson only adds entries, and entries removed
        // from the file must not survive a reload.
        BLOCK_RESTRICTIONS.clear();
        TAG_RESTRICTIONS.clear();
        // An IOException, malformed JSON, a non-object root or a value that is not a number falls
        // back to the JAR copy alone.
        try {
            // The JAR default is copied only when the file is absent, so an edited file on disk is
            // never overwritten here.
            if (!Files.exists(CONFIG_PATH)) {
                extractDefaultFromJar();
            }

            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                parseJson(json);
            }
            loaded = true;
            System.out.println("[LevelingRank] Mineable restrictions loaded from: " + CONFIG_PATH);
        } catch (IOException | RuntimeException e) {
            System.err.println("[LevelingRank] Error loading mineable restrictions: " + e.getMessage());
            // parseJson may have put some entries before it threw, so the maps are cleared again
            // to keep file values and JAR values from mixing.
            BLOCK_RESTRICTIONS.clear();
            TAG_RESTRICTIONS.clear();
            loadFromJarDirectly();
        }
    }

    private static void extractDefaultFromJar() throws IOException {
        // The leading slash makes the lookup start at the classpath root instead of this class's
        // package.
        InputStream resourceStream = MineableRestrictionHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH);
        if (resourceStream == null) {
            throw new IOException("Default resource not found in JAR: " + DEFAULT_RESOURCE_PATH);
        }

        // Creates any missing parent folders and does nothing if they already exist.
        Files.createDirectories(CONFIG_DIR);

        Files.copy(resourceStream, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
        resourceStream.close();
        System.out.println("[LevelingRank] Extracted default mineable config to: " + CONFIG_PATH);
    }

    /**
     * If the resource is absent, nothing is loaded and loaded stays false. A RuntimeException from
     * bad JSON here is not caught and leaves loadRestrictions.
     */
    private static void loadFromJarDirectly() {
        try (InputStream resourceStream = MineableRestrictionHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream != null) {
                JsonObject json = JsonParser.parseReader(
                        new InputStreamReader(resourceStream)
                ).getAsJsonObject();
                parseJson(json);
                loaded = true;
            }
        } catch (IOException e) {
            System.err.println("[LevelingRank] Failed to load from JAR: " + e.getMessage());
        }
    }

    /**
     * Both sections are optional. For example {"blocks":{"ns:ore":3},"tags":{"ns:ores":2}} gives
     * one block rule and one tag rule. getAsInt throws on a value that is not a number, and
     * entries put before that point stay in the maps.
     */
    private static void parseJson(JsonObject json) {
        if (json.has("blocks")) {
            JsonObject blocks = json.getAsJsonObject("blocks");
            for (Map.Entry<String, JsonElement> entry : blocks.entrySet()) {
                BLOCK_RESTRICTIONS.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        if (json.has("tags")) {
            JsonObject tags = json.getAsJsonObject("tags");
            for (Map.Entry<String, JsonElement> entry : tags.entrySet()) {
                TAG_RESTRICTIONS.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
    }

    public static void reload() {
        loadRestrictions();
    }

    @Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onBlockLeftClick(net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
            // Returns when the level's m_5776_ is true, so the checks and messages run only when
            // it is false; the other handlers use the same test.
            if (event.getLevel().m_5776_()) return;
            if (!MineableRestrictionHandler.loaded) MineableRestrictionHandler.loadRestrictions();
            Player player = event.getEntity();
            BlockState state = event.getLevel().m_8055_(event.getPos());

            int requiredDifficulty = MineableRestrictionHandler.getRequiredDifficulty(state);
            // Both -1 (no match) and 0 mean no restriction. With a requirement of 3 and a player
            // difficulty of 2, the click is cancelled.
            if (requiredDifficulty > 0) {
                // A player without the difficulty capability counts as 0, so any positive
                // requirement blocks them.
                int playerDifficulty = MineableRestrictionHandler.getPlayerDifficulty(player);
                if (playerDifficulty < requiredDifficulty) {
                    event.setCanceled(true);
                    MineableRestrictionHandler.sendRequirementMessage(
                            player, requiredDifficulty, "message.levelingrank.mine_block_requirement");
                }
            }
        }

        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            Player player = event.getPlayer();
            if (player.m_9236_().m_5776_()) return;
            if (!MineableRestrictionHandler.loaded) MineableRestrictionHandler.loadRestrictions();

            BlockState state = event.getState();
            int requiredDifficulty = MineableRestrictionHandler.getRequiredDifficulty(state);
            if (requiredDifficulty > 0) {
                int playerDifficulty = MineableRestrictionHandler.getPlayerDifficulty(player);
                if (playerDifficulty < requiredDifficulty) {
                    event.setCanceled(true);
                    MineableRestrictionHandler.sendRequirementMessage(
                            player, requiredDifficulty, "message.levelingrank.mine_block_requirement");
                    if (player instanceof ServerPlayer sp) {
                        sp.m_150109_().m_6596_();
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onRightClickBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
            // Unlike the other difficulty handlers, a restricted block is cancelled here only if
            // its class name matches one of the words below.
            if (event.getLevel().m_5776_()) return;
            if (!MineableRestrictionHandler.loaded) MineableRestrictionHandler.loadRestrictions();
            Player player = event.getEntity();
            BlockState state = event.getLevel().m_8055_(event.getPos());

            int requiredDifficulty = MineableRestrictionHandler.getRequiredDifficulty(state);
            if (requiredDifficulty > 0) {
                int playerDifficulty = MineableRestrictionHandler.getPlayerDifficulty(player);
                if (playerDifficulty < requiredDifficulty) {
                    // Only interactive blocks are blocked, detected by their class name
                    String className = state.m_60734_().getClass().getName().toLowerCase();
                    if (className.contains("chest") || className.contains("furnace") ||
                            className.contains("door") || className.contains("button") ||
                            className.contains("lever") || className.contains("anvil") ||
                            className.contains("table")) {
                        event.setCanceled(true);
                        MineableRestrictionHandler.sendRequirementMessage(
                                player, requiredDifficulty, "message.levelingrank.interact_block_requirement");
                    }
                }
            }
        }

        /**
         * Uses the level rule set. getRequiredLevel loads its own data, so no loaded check is
         * needed. The message is sent on every cancel without the cooldown, and it passes the raw
         * level number instead of a difficulty name.
         */
        @SubscribeEvent
        public static void onBlockLeftClickLevel(PlayerInteractEvent.LeftClickBlock event) {
            if (event.getLevel().m_5776_()) return;
            Player player = event.getEntity();
            BlockState state = event.getLevel().m_8055_(event.getPos());
            int requiredLevel = getRequiredLevel(state);
            // With a required level of 10 and a player at level 7, the click is cancelled.
            if (requiredLevel > 0 && getPlayerLevel(player) < requiredLevel) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237110_("message.levelingrank.mine_block_requirement", requiredLevel)
                                .m_130940_(ChatFormatting.RED),
                        true
                );
            }
        }

        @SubscribeEvent
        public static void onBlockBreakLevel(BlockEvent.BreakEvent event) {
            Player player = event.getPlayer();
            if (player.m_9236_().m_5776_()) return;
            BlockState state = event.getState();
            int requiredLevel = getRequiredLevel(state);
            if (requiredLevel > 0 && getPlayerLevel(player) < requiredLevel) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237110_("message.levelingrank.mine_block_requirement", requiredLevel)
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                // marca el inventario del jugador como modificado
                if (player instanceof ServerPlayer sp) {
                    sp.m_150109_().m_6596_();
                }
            }
        }
    }

    /**
     * Non-ServerPlayer players get no message. The key joins the translation key and the
     * requirement, so a mine message and an interact message, or two different requirements, each
     * show at once even inside the cooldown. Only the latest key is kept for each player.
     */
    private static void sendRequirementMessage(Player player, int requiredDifficulty, String translationKey) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID playerId = sp.m_20148_();
        long now = System.currentTimeMillis();
        String uniqueKey = translationKey + ":" + requiredDifficulty;
        long lastTime = LAST_MESSAGE_TIME.getOrDefault(playerId, 0L);
        String lastKey = LAST_MESSAGE_KEY.get(playerId);
        // Suppress repeats of the same message within the cooldown
        if (uniqueKey.equals(lastKey) && (now - lastTime) < MESSAGE_COOLDOWN_MS) {
            return;
        }
        Difficulty difficulty = Difficulty.byId(requiredDifficulty);
        // The difficulty id is turned into a coloured name, which becomes the single argument of
        // the translated message.
        Component difficultyName = difficulty.getColoredName();
        sp.m_5661_(
                Component.m_237110_(translationKey, new Object[]{difficultyName}).m_130940_(ChatFormatting.RED),
                true
        );
        // The time is recorded only when a message is shown, so held-back repeats do not extend
        // the window. For example: shown at 0 ms, held at 1000 ms, shown again at 1300 ms.
        LAST_MESSAGE_TIME.put(playerId, now);
        LAST_MESSAGE_KEY.put(playerId, uniqueKey);
    }

    /**
     * A block id entry wins over every tag, even a higher one. With the block at 2 and a matching
     * tag at 5, the result is 2.
     */
    private static int getRequiredDifficulty(BlockState state) {
        ResourceLocation blockId = state.m_60734_().m_204297_().m_205785_().m_135782_();
        String blockKey = blockId.toString();

        if (BLOCK_RESTRICTIONS.containsKey(blockKey)) {
            return BLOCK_RESTRICTIONS.get(blockKey);
        }

        // Of several matching tags the highest requirement holds, as in ItemRestrictionManager.
        int required = -1;
        for (Map.Entry<String, Integer> entry : TAG_RESTRICTIONS.entrySet()) {
            String tagName = entry.getKey();
            // Cached keys depend only on the tag name, so this cache survives reloads without
            // going stale. An invalid tag name gives null, which is not cached and matches nothing.
            TagKey<Block> tag = TAG_CACHE.computeIfAbsent(tagName, name -> {
                ResourceLocation loc = ResourceLocation.m_135820_(name);
                return loc != null ? TagKey.m_203882_(Registries.f_256747_, loc) : null;
            });
            if (tag != null && state.m_204336_(tag)) {
                required = Math.max(required, entry.getValue());
            }
        }
        return required;
    }

    private static int getPlayerDifficulty(Player player) {
        // A player without the capability counts as 0.
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                .map(ILevelDifficultyData::getCurrentDifficulty).orElse(0);
    }

    /**
     * Level rules come from JsonRestrictionUtil and are separate from the difficulty maps.
     * reloadRestrictions replaces them.
     */
    private static JsonRestrictionUtil.RestrictionData MINEABLE_DATA =
            JsonRestrictionUtil.forType("mineable");

    private static boolean initialized = false;

    /**
     * Does not touch BLOCK_RESTRICTIONS or TAG_RESTRICTIONS. Clearing TAG_CACHE forces tag keys to
     * be rebuilt for both rule sets.
     */
    public static void reloadRestrictions() {
        MINEABLE_DATA = JsonRestrictionUtil.forType("mineable");
        TAG_CACHE.clear();
        initialized = true;
        System.out.println("[LevelingRank] MineableRestrictionHandler: restricciones recargadas.");
    }

    /**
     * A Number is cut to an int, so 3.9 gives 3. The string "7" gives 7, and "abc" gives null. A
     * null obj throws inside the try and also gives null.
     */
    private static Integer tryParseInt(Object obj) {
        if (obj instanceof Number) return ((Number) obj).intValue();
        try { return Integer.parseInt(obj.toString()); } catch (Exception e) { return null; }
    }

    /**
     * The direct entry may be a number or a map with min_level. A direct entry of any other shape
     * gives null, so the tags are tried next. Among the tags, the first match with a usable value
     * wins, in map iteration order, instead of the highest value.
     */
    private static int getRequiredLevel(BlockState state) {
        if (!initialized) reloadRestrictions();

        ResourceLocation blockKey = state.m_60734_().m_204297_().m_205785_().m_135782_();
        Object direct = MINEABLE_DATA.items.get(blockKey.toString());
        Integer level = null;
        if (direct instanceof Number n) {
            level = n.intValue();
        } else if (direct instanceof Map<?, ?> map) {
            Object minLevelValue = map.get("min_level");
            if (minLevelValue != null) {
                // A min_level written as the string "5" is read as 5; a value that cannot be
                // parsed leaves level null.
                level = tryParseInt(minLevelValue);
            }
        }

        if (level == null) {
            for (Map.Entry<String, Object> entry : MINEABLE_DATA.tags.entrySet()) {
                String tagName = entry.getKey();
                // A tag name that gives no key is not cached, so it is parsed again on each call
                // and never matches.
                TagKey<Block> tagKey = TAG_CACHE.get(tagName);
                if (tagKey == null) {
                    ResourceLocation tagLoc = ResourceLocation.m_135820_(tagName);
                    tagKey = tagLoc != null ? TagKey.m_203882_(Registries.f_256747_, tagLoc) : null;
                    if (tagKey != null) TAG_CACHE.put(tagName, tagKey);
                }
                if (tagKey != null && state.m_204336_(tagKey)) {
                    Object cfg = entry.getValue();
                    if (cfg instanceof Number n) {
                        level = n.intValue();
                    } else if (cfg instanceof Map<?, ?> map) {
                        Object minLevelValue = map.get("min_level");
                        if (minLevelValue != null) {
                            level = tryParseInt(minLevelValue);
                        }
                    }
                    // A matching tag with no usable value does not stop the scan; later tags are
                    // still checked.
                    if (level != null) break;
                }
            }
        }
        return level != null ? level : -1;
    }

    private static int getPlayerLevel(Player player) {
        // Players that are not a ServerPlayer, and players without the level capability, count as
        // level 1.
        return player instanceof ServerPlayer serverPlayer
                ? serverPlayer.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel).orElse(1)
                : 1;
    }
}
