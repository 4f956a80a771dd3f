/*
 * Adds a "Required Difficulty" line to item tooltips on the client, using its own copy of the
 * restrictions read from levelingrank_restrictions.json. The first tooltip triggers reloadTooltips
 * through ensureLoaded. That method clears every map and reads the config file. If the file is
 * missing, the bundled default is copied out first, and if reading fails the bundled resource is
 * parsed directly. Entries under "items" fill RESTRICTIONS and entries under "tags" fill
 * TAG_RESTRICTIONS. Each stack is then resolved to a difficulty id, and only positive ids are
 * turned into a Difficulty. Tag names become TagKeys lazily and are cached separately for the item
 * and block registries.
 */
package com.talvevio.levelingrank.handler;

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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class RestrictionTooltipHandler {

    /**
     * This sentinel marks "no match". Since only ids above 0 produce a tooltip, a configured 0 or
     * a negative value shows nothing either.
     */
    private static final int NO_RESTRICTION = -1;
    /**
     * The file is kept under a talvevio/levelingrank subfolder of the game config directory, while
     * the bundled default lives at a different path inside the jar.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");
    private static final String CONFIG_FILE = "levelingrank_restrictions.json";
    private static final String DEFAULT_RESOURCE_PATH = "/config/levelingrank/levelingrank_restrictions.json";

    /**
     * Item ids and block ids share this map, so one key can match an item directly or, for a
     * BlockItem, through its block.
     */
    private static final Map<String, Integer> RESTRICTIONS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> TAG_RESTRICTIONS = new ConcurrentHashMap<>();
    /**
     * Both caches key a tag name to its TagKey. If the name gives no ResourceLocation, the lambda
     * returns null and ConcurrentHashMap stores no mapping, so that name is parsed again on every
     * lookup.
     */
    private static final Map<String, TagKey<Item>> ITEM_TAG_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, TagKey<Block>> BLOCK_TAG_CACHE = new ConcurrentHashMap<>();

    /**
     * reloadTooltips clears this flag first and sets it only after the maps are refilled.
     */
    private static volatile boolean loaded = false;

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }

        ensureLoaded();

        Difficulty difficulty = getConfiguredDifficulty(stack);
        if (difficulty == null) {
            return;
        }

        event.getToolTip().add(Component.m_237119_());
        event.getToolTip().add(Component.m_237113_("Required Difficulty: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(difficulty.getColoredName()));
    }

    /**
     * This can be called again to reread the file. Clearing the tag caches makes the tag names
     * resolve afresh. A missing or non-object "items" or "tags" section is skipped, as are entries
     * whose values do not parse. If no JSON could be read at all, the maps stay empty but loaded
     * is still set, so tooltips do not retry the read each time.
     */
    public static void reloadTooltips() {
        loaded = false;
        RESTRICTIONS.clear();
        TAG_RESTRICTIONS.clear();
        ITEM_TAG_CACHE.clear();
        BLOCK_TAG_CACHE.clear();

        JsonObject root = readJsonFile();
        if (root != null) {
            if (root.has("items") && root.get("items").isJsonObject()) {
                JsonObject items = root.getAsJsonObject("items");
                for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
                    Integer difficulty = parseDifficultyValue(entry.getValue());
                    if (difficulty != null) {
                        RESTRICTIONS.put(entry.getKey(), difficulty);
                    }
                }
            }

            if (root.has("tags") && root.get("tags").isJsonObject()) {
                JsonObject tags = root.getAsJsonObject("tags");
                for (Map.Entry<String, JsonElement> entry : tags.entrySet()) {
                    Integer difficulty = parseDifficultyValue(entry.getValue());
                    if (difficulty != null) {
                        TAG_RESTRICTIONS.put(entry.getKey(), difficulty);
                    }
                }
            }
        }

        loaded = true;
    }

    private static void ensureLoaded() {
        if (!loaded) {
            reloadTooltips();
        }
    }

    private static Difficulty getConfiguredDifficulty(ItemStack stack) {
        int id = getConfiguredDifficultyId(stack);
        // Difficulty.byId may return null for an id it does not know, and onItemTooltip then adds
        // nothing.
        return id > 0 ? Difficulty.byId(id) : null;
    }

    /**
     * Lookup order is exact item id, then item tags, then, for a BlockItem, the block id and block
     * tags. The first hit wins, so an exact id overrides any tag. Of several matching tags the
     * highest value is taken, as ItemRestrictionManager does.
     */
    private static int getConfiguredDifficultyId(ItemStack stack) {
        var itemId = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        String itemKey = itemId.toString();
        Integer directItem = RESTRICTIONS.get(itemKey);
        if (directItem != null) {
            return directItem;
        }

        // Every matching item tag is considered. For example, "a:x"=2 and "a:y"=5 both matching
        // gives 5.
        int required = NO_RESTRICTION;
        for (Map.Entry<String, Integer> entry : TAG_RESTRICTIONS.entrySet()) {
            TagKey<Item> itemTag = ITEM_TAG_CACHE.computeIfAbsent(entry.getKey(), name -> {
                ResourceLocation loc = ResourceLocation.m_135820_(name);
                return loc != null ? TagKey.m_203882_(Registries.f_256913_, loc) : null;
            });
            if (itemTag != null && stack.m_204117_(itemTag)) {
                required = Math.max(required, entry.getValue());
            }
        }
        // Any item tag match ends the lookup, so block ids and block tags are only reached when
        // the item itself matched nothing.
        if (required != NO_RESTRICTION) {
            return required;
        }

        if (stack.m_41720_() instanceof BlockItem blockItem) {
            var blockId = blockItem.m_40614_().m_204297_().m_205785_().m_135782_();
            String blockKey = blockId.toString();
            Integer directBlock = RESTRICTIONS.get(blockKey);
            if (directBlock != null) {
                return directBlock;
            }

            // The same tag names are read again as block tags. They need a second cache because a
            // TagKey is bound to one registry.
            for (Map.Entry<String, Integer> entry : TAG_RESTRICTIONS.entrySet()) {
                TagKey<Block> blockTag = BLOCK_TAG_CACHE.computeIfAbsent(entry.getKey(), name -> {
                    ResourceLocation loc = ResourceLocation.m_135820_(name);
                    return loc != null ? TagKey.m_203882_(Registries.f_256747_, loc) : null;
                });
                // Block tags are tested on the block's m_49966_() state, not on any state it was
                // placed in.
                if (blockTag != null && blockItem.m_40614_().m_49966_().m_204336_(blockTag)) {
                    required = Math.max(required, entry.getValue());
                }
            }
        }

        // This is still NO_RESTRICTION when nothing matched, which getConfiguredDifficulty treats
        // as no tooltip.
        return required;
    }

    private static JsonObject readJsonFile() {
        Path configPath = CONFIG_DIR.resolve(CONFIG_FILE);
        try {
            // A missing file is created from the bundled default before reading, so later edits to
            // it take effect on the next reload.
            if (!Files.exists(configPath)) {
                extractDefaultFromJar();
            }
            try (BufferedReader reader = Files.newBufferedReader(configPath)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            // If extracting or reading the file fails, or it is not a JSON object, the bundled
            // default is used and nothing is written.
            return loadFromJarDirectly();
        }
    }

    private static void extractDefaultFromJar() throws IOException {
        try (InputStream resourceStream = RestrictionTooltipHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream == null) {
                // Throwing here sends readJsonFile to loadFromJarDirectly, which then finds the
                // same missing resource and returns null.
                throw new IOException("Default resource not found in JAR: " + DEFAULT_RESOURCE_PATH);
            }

            Files.createDirectories(CONFIG_DIR);
            // REPLACE_EXISTING matters only if the file appeared between the exists check and this
            // copy.
            Files.copy(resourceStream, CONFIG_DIR.resolve(CONFIG_FILE), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static JsonObject loadFromJarDirectly() {
        try (InputStream resourceStream = RestrictionTooltipHandler.class.getResourceAsStream(DEFAULT_RESOURCE_PATH)) {
            if (resourceStream == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(resourceStream)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Numbers go through getAsInt, so 2.7 becomes 2. Strings are trimmed and tried as a Difficulty
     * name before being tried as an integer, so " 3 " gives 3 unless a difficulty is named "3".
     * Booleans, arrays, objects and unknown names give null and are skipped.
     */
    private static Integer parseDifficultyValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }

        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsInt();
        }

        if (element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString().trim();
            Difficulty difficulty = Difficulty.byName(value);
            if (difficulty != null) {
                return difficulty.getId();
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        return null;
    }
}
