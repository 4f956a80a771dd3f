/*
 * Applies configuration-station actions from players and writes item restrictions to a JSON file
 * under the Forge config directory. handleAction first checks that the player's open menu belongs
 * to the targeted station, then sets the station's difficulty, saves, or clears it. Saving walks
 * the menu's edit slots and maps each item's registry name to the chosen difficulty name under
 * "items". Only when something changed does it write the file, reload ItemRestrictionManager and
 * tell that player's client to reload. readJson and saveJson share one fixed path, and both keep
 * the "items" and "tags" objects present.
 */
package com.talvevio.levelingrank.configurationstation.service;

import com.talvevio.levelingrank.configurationstation.block.entity.ConfigurationStationBlockEntity;
import com.talvevio.levelingrank.configurationstation.data.ConfigurationStationAction;
import com.talvevio.levelingrank.configurationstation.menu.ConfigurationStationMenu;
import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationReloadPacket;
import com.talvevio.levelingrank.handler.ItemRestrictionManager;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public class ConfigurationStationConfigService {

    /**
     * Shared by every saveJson call, so the file is always written indented rather than on one
     * line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");

    private static final String RESTRICTIONS_FILE = "levelingrank_restrictions.json";

    private ConfigurationStationConfigService() {}

    public static void handleAction(ServerLevel level, ServerPlayer player,
                                    BlockPos pos, ConfigurationStationAction action,
                                    String difficultyName) {
        // The position comes from the client: only the station whose menu the player has open,
        // and still may use (within 8 blocks of it), is acted on.
        if (!(player.f_36096_ instanceof ConfigurationStationMenu open
                && open.getBlockPos().equals(pos) && open.m_6875_(player))) {
            return;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof ConfigurationStationBlockEntity cs)) {
            return;
        }

        switch (action) {
            // The name may be "" here, because the packet turns null into "", and it is stored as
            // is.
            case SET_DIFFICULTY -> cs.setSelectedDifficultyName(difficultyName);

            case SAVE -> {
                // A blank name keeps the station's earlier selection, so SAVE without a name saves
                // whatever was chosen before.
                if (difficultyName != null && !difficultyName.isBlank()) {
                    cs.setSelectedDifficultyName(difficultyName);
                }
                saveFromMenu(player, cs.getSelectedDifficultyName());
            }

            case CLEAR -> {
                cs.m_6211_();
                // The guard at the top already ensures this holds; the check is here only to get
                // the menu typed as ConfigurationStationMenu.
                if (player.f_36096_ instanceof ConfigurationStationMenu menu) {
                    menu.m_38946_();
                }
            }
        }
    }

    /**
     * Uses the menu's own selected name instead of the block entity's, and does nothing unless a
     * station menu is open.
     */
    public static void saveLiveFromMenu(ServerPlayer player) {
        if (!(player.f_36096_ instanceof ConfigurationStationMenu menu)) {
            return;
        }

        saveFromMenu(player, menu.getSelectedDifficultyName());
    }

    /**
     * Only adds or overwrites entries under "items"; an item taken out of the slots keeps its
     * earlier entry in the file.
     */
    private static void saveFromMenu(ServerPlayer player, String difficultyName) {
        if (difficultyName == null || difficultyName.isBlank()) {
            return;
        }

        if (!(player.f_36096_ instanceof ConfigurationStationMenu menu)) {
            return;
        }

        JsonObject root = readJson();
        // Null means the file exists but could not be read or parsed, and stopping here leaves it
        // untouched.
        if (root == null) {
            return;
        }
        JsonObject items = getOrCreateObject(root, "items");
        // Called only so that a "tags" object exists in whatever gets written.
        getOrCreateObject(root, "tags");

        boolean changed = false;

        for (int i = 0; i < ConfigurationStationMenu.CONFIG_SLOT_COUNT; i++) {
            ItemStack stack = menu.getEditStack(i);
            if (stack.m_41619_()) {
                continue;
            }

            String registryName = resolveRegistryName(stack);
            if (registryName == null || registryName.isBlank()) {
                continue;
            }

            // A non-string value, such as an object or array, counts as absent, so it is replaced
            // by the difficulty name.
            String currentValue = items.has(registryName) && items.get(registryName).isJsonPrimitive()
                    ? items.get(registryName).getAsString()
                    : null;

            // Example: if "minecraft:stone" already maps to "HARD" and "HARD" is being saved,
            // nothing changes; if every slot matches like this, the file is not rewritten and no
            // reload is sent.
            if (!difficultyName.equals(currentValue)) {
                items.addProperty(registryName, difficultyName);
                changed = true;
            }
        }

        if (changed) {
            // saveJson throws on a write error, which skips both the reload and the client packet.
            saveJson(root);
            reload();
            ModNetworkHandler.sendToPlayer(new ConfigurationStationReloadPacket(), player);
        }
    }

    public static JsonObject readJson() {
        Path path = getConfigPath();
        try {
            Files.createDirectories(CONFIG_DIR);

            // A missing file is created holding empty "items" and "tags", and that default is
            // returned without a read.
            if (!Files.exists(path)) {
                JsonObject defaultRoot = createDefaultJson();
                saveJson(defaultRoot);
                return defaultRoot;
            }

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // A top-level value that is not an object throws here and ends in the catch below,
                // just like a syntax error.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                getOrCreateObject(root, "items");
                getOrCreateObject(root, "tags");
                return root;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null, not an empty root: a save over a file that could not be read would erase it.
            return null;
        }
    }

    public static void saveJson(JsonObject root) {
        Path path = getConfigPath();
        try {
            Files.createDirectories(CONFIG_DIR);
            // Truncates the file and rewrites it whole from the given root.
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save configuration file: " + path, e);
        }
    }

    public static void reload() {
        ItemRestrictionManager.reload();
    }

    public static void saveAndReload(JsonObject root) {
        saveJson(root);
        // Runs only after the write has finished, since saveJson either completes or throws.
        reload();
    }

    public static JsonObject createDefaultJson() {
        JsonObject root = new JsonObject();
        root.add("items", new JsonObject());
        root.add("tags", new JsonObject());
        return root;
    }

    public static Path getConfigPath() {
        return CONFIG_DIR.resolve(RESTRICTIONS_FILE);
    }

    public static String getFileName() {
        return RESTRICTIONS_FILE;
    }

    private static JsonObject getOrCreateObject(JsonObject parent, String key) {
        // A key holding a non-object value, for example "items": [], is replaced by a fresh empty
        // object and the old value is dropped.
        if (parent.has(key) && parent.get(key).isJsonObject()) {
            return parent.getAsJsonObject(key);
        }

        JsonObject object = new JsonObject();
        parent.add(key, object);
        return object;
    }

    private static String resolveRegistryName(ItemStack stack) {
        var item = stack.m_41720_();
        // Block items are recorded under their block's registry name, which is not always the same
        // as the item's own name.
        if (item instanceof BlockItem blockItem) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(blockItem.m_40614_());
            return key != null ? key.toString() : null;
        }

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // Null when the item has no registry key, and the caller then skips that slot.
        return key != null ? key.toString() : null;
    }
}
