/*
 * Loads the mod's JSON config files under the Forge config directory, merging each on-disk file
 * with the copy bundled in the jar and turning it into item and tag restriction data. Class
 * loading and reloadAll first copy any missing bundled file to disk. forType then maps a type key
 * to a file name and loads it through loadRawJson, which merges disk over jar values and rewrites
 * the file in a fixed layout when the merge changed it. The result is cached by type key. Configs
 * pushed by updateFromServer take precedence over disk for their type keys, and shouldReplace
 * reads a RestrictionData to decide per item stack.
 */
package com.talvevio.levelingrank.util;

import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

public class JsonRestrictionUtil {

    /**
     * Parsed view of one config: per-item and per-tag entries keyed by id string, plus the
     * top-level "replace" flag that shouldReplace uses as its last fallback. The maps are stored
     * as given, so a safeMap result may be an immutable empty map.
     */
    public static class RestrictionData {
        public final Map<String, Object> items;
        public final Map<String, Object> tags;
        public final boolean replaceGlobal;

        public RestrictionData(Map<String, Object> items, Map<String, Object> tags, boolean replaceGlobal) {
            this.items = items;
            this.tags = tags;
            this.replaceGlobal = replaceGlobal;
        }
    }

    /**
     * File names seeded on disk at class load and by reloadAll; forType maps each type key to one
     * of these same names, so a new config needs an entry in both places.
     */
    private static final String[] TYPES = {
            "armor_restrictions.json",
            "weapon_restrictions.json",
            "gui_restrictions.json",
            "mineable_restrictions.json",
            "entity_levels.json",
            "level_rewards.json",
            "quests.json",
            "range_weapon.json"
    };

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Parsed data keyed by type key (such as "armor"), not by file name; emptied by
     * updateFromServer and reloadAll so the next forType call rebuilds it.
     */
    private static final Map<String, RestrictionData> CACHE = new ConcurrentHashMap<>();
    /**
     * Configs received from the server, keyed by type key; while a key is present, forType builds
     * from it instead of from disk or cache.
     */
    private static final Map<String, Map<String, Object>> SERVER_CONFIGS = new ConcurrentHashMap<>();

    static {
        // Runs once when the class is first used, so default files exist on disk before any
        // loadRawJson call.
        for (String fileName : TYPES) {
            copyDefaultConfigIfMissing(fileName);
        }
    }

    /**
     * Copia desde /resources/config/levelingrank/ a /config/levelingrank/ si el archivo no existe.
     */
    private static void copyDefaultConfigIfMissing(String fileName) {
        File configDir = FMLPaths.CONFIGDIR.get().toFile();
        File configFile = new File(configDir, "levelingrank/" + fileName);
        // An existing file is never touched here, so user edits survive; only absent files are
        // seeded.
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            String internalPath = "/config/levelingrank/" + fileName;
            // The output stream is opened alongside the resource lookup, so when the jar has no
            // such resource the file is still created, empty; mergeMaps later treats a null parse
            // of it as no data.
            try (InputStream in = JsonRestrictionUtil.class.getResourceAsStream(internalPath);
                 FileOutputStream out = new FileOutputStream(configFile)) {
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    // Reading the debug flag needs the Forge config to be loaded, and this path
                    // also runs from the static initialiser, so the flag is read only once
                    // isLoaded is true.
                    if (LevelingRankConfig.CONFIG.isLoaded() && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                        System.out.println("[LevelingRank] Config por defecto copiado desde .jar: " + configFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; loading carries on with whatever file state is left.
                System.out.println("[LevelingRank] Error copiando config por defecto: " + configFile.getAbsolutePath() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Merge profundo de mapas de config (en cada clave prevalece el valor de base sobre el de add).
     */
    private static Map<String, Object> mergeMaps(Map<String, Object> base, Map<String, Object> add) {
        // The result is always a fresh LinkedHashMap, never one of the input maps; a null side
        // counts as empty.
        if (base == null) return add != null ? new LinkedHashMap<>(add) : new LinkedHashMap<>();
        if (add == null) return new LinkedHashMap<>(base);

        // Starting from a copy of add keeps add's key order; base-only keys are appended at the
        // end, and keys already present keep their position when overwritten. Example: base {a:1,
        // b:{x:1}} and add {b:{x:2,y:3}, c:4} give {b:{x:1,y:3}, c:4, a:1}.
        Map<String, Object> merged = new LinkedHashMap<>(add);
        for (String key : base.keySet()) {
            Object baseVal = base.get(key);
            Object addVal = add.get(key);
            // Only object-with-object pairs recurse; lists and scalars from base replace add's
            // value whole, so a list on disk is never extended by new jar entries.
            if (baseVal instanceof Map && addVal instanceof Map) {
                merged.put(key, mergeMaps((Map<String, Object>) baseVal, (Map<String, Object>) addVal));
            } else {
                merged.put(key, baseVal);
            }
        }
        return merged;
    }

    /**
     * Genera el bloque JSON indentado y manualmente limpio, sección por sección.
     * Solo para reflejar en el .json físico. No afecta a la lectura real por Gson.
     */
    private static String compactJsonItems(Map<String, Object> items) {
        // Writes one top-level entry per line at a two-space indent, each value as single-line
        // Gson output; a "rewards" list is instead spread one element per line at four spaces. An
        // empty map gives just an opening brace, a newline and a closing brace.
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        int count = 0;
        for (Map.Entry<String, Object> entry : items.entrySet()) {
            sb.append("  \"").append(entry.getKey()).append("\": ");
            if ("rewards".equals(entry.getKey()) && entry.getValue() instanceof List<?>) {
                sb.append("[\n");
                List<?> list = (List<?>) entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    Object r = list.get(i);
                    sb.append("    ").append(GSON.toJson(r));
                    if (i < list.size() - 1) sb.append(",");
                    sb.append("\n");
                }
                sb.append("  ]");
            } else {
                sb.append(GSON.toJson(entry.getValue()));
            }
            count++;
            // count tracks entries written so a comma follows every entry except the last.
            if (count < items.size()) sb.append(",");
            sb.append("\n");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Escribe el merge en el .json físico solo si cambió (usando compactJsonItems).
     */
    private static void writeMergedJsonToFile(File file, Map<String, Object> mergedData) {
        try {
            // A missing or non-object items or tags value becomes an empty map, so "items" is
            // always written, even when empty.
            Map<String, Object> items = (mergedData.get("items") instanceof Map) ? (Map<String, Object>) mergedData.get("items") : Collections.emptyMap();
            Map<String, Object> tags = (mergedData.get("tags") instanceof Map) ? (Map<String, Object>) mergedData.get("tags") : Collections.emptyMap();

            String itemsJson = compactJsonItems(items);
            String tagsJson = compactJsonItems(tags);

            StringBuilder finalJson = new StringBuilder();
            finalJson.append("{\n");
            finalJson.append("  \"items\": ").append(itemsJson);
            // tags is written only when it has entries, so an empty tags object in the merge
            // disappears from the file.
            if (tags != null && !tags.isEmpty()) {
                finalJson.append(",\n  \"tags\": ").append(tagsJson);
            }
            // Other top-level keys, such as "replace", are kept as they are.
            for (Map.Entry<String, Object> entry : mergedData.entrySet()) {
                if (!"items".equals(entry.getKey()) && !"tags".equals(entry.getKey())) {
                    finalJson.append(",\n  \"").append(entry.getKey()).append("\": ").append(GSON.toJson(entry.getValue()));
                }
            }
            finalJson.append("\n}");

            String jsonString = finalJson.toString();
            // Comparing the whole generated text with the current file keeps an unchanged file
            // from being rewritten on every load; any difference, even in spacing or line endings,
            // triggers a rewrite.
            String currentContent = "";
            if (file.exists()) {
                currentContent = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            if (!jsonString.equals(currentContent)) {
                try (FileOutputStream fos = new FileOutputStream(file, false)) {
                    fos.write(jsonString.getBytes(StandardCharsets.UTF_8));
                    if (LevelingRankConfig.CONFIG.isLoaded() && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                        System.out.println("[LevelingRank] Archivo JSON actualizado/guardado: " + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            // Write errors are logged and swallowed; the caller still returns the merged map.
            System.out.println("[LevelingRank] Error al guardar JSON en disco: " + e.getMessage());
        }
    }

    /**
     * Null and non-object values both become an immutable empty map, so lookups on the result need
     * no null check.
     */
    private static Map<String, Object> safeMap(Object obj) {
        return (obj instanceof Map) ? (Map<String, Object>) obj : Collections.emptyMap();
    }

    /**
     * Carga SIEMPRE el merge REAL: lo que hay en disco + lo que viene en el .jar.
     * Solo escribe el .json físico en fácil lectura si hay cambios REALES en el merge.
     */
    public static Map<String, Object> loadRawJson(String fileName) {
        // Disk values win over jar values key by key, since disk is mergeMaps' base, and keys only
        // the jar has are added. Example: disk items {a} plus jar items {a, b} yield a as written
        // on disk and b from the jar.
        File configDir = FMLPaths.CONFIGDIR.get().toFile();
        File file = new File(configDir, "levelingrank/" + fileName);

        Map<String, Object> diskData = Collections.emptyMap();
        // A file that cannot be read is left as it is, so the user's edits are not overwritten.
        boolean diskReadable = true;
        // A missing file keeps diskReadable true, so the merge, then just the jar data, is written
        // out to create the file.
        if (file.exists()) {
            try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                diskData = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            } catch (Exception e) {
                diskReadable = false;
                System.out.println("[LevelingRank] Error al leer " + file.getAbsolutePath() + ": " + e.getMessage());
            }
        }

        Map<String, Object> embeddedData = Collections.emptyMap();
        String resourcePath = "/config/levelingrank/" + fileName;
        // A missing jar resource leaves embeddedData empty, so the result is the disk data alone.
        try (InputStream in = JsonRestrictionUtil.class.getResourceAsStream(resourcePath)) {
            if (in != null) {
                embeddedData = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
            }
        } catch (Exception e) {
            System.out.println("[LevelingRank] Error al leer recurso embebido: " + resourcePath + ": " + e.getMessage());
        }

        Map<String, Object> mergedData = mergeMaps(diskData, embeddedData);

        // quests.json no se reescribe en disco
        if (diskReadable && !"quests.json".equals(fileName)) {
            writeMergedJsonToFile(file, mergedData);
        }

        return mergedData;
    }

    /** Actualiza la cache con la info recibida del servidor */
    public static void updateFromServer(Map<String, Map<String, Object>> allConfigs) {
        // Replaces rather than merges the server set: types absent from allConfigs fall back to
        // disk afterwards, and null clears all server data. CACHE is cleared so entries built
        // earlier from disk are not returned.
        SERVER_CONFIGS.clear();
        if (allConfigs != null) SERVER_CONFIGS.putAll(allConfigs);
        CACHE.clear();
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank] Cache JSON actualizado desde servidor: " + SERVER_CONFIGS.keySet());
        }
    }

    public static RestrictionData forType(String type) {
        // Server data is checked before the cache and rebuilt on every call while present, so it
        // always wins over disk-derived entries; the cache is still filled with it.
        if (SERVER_CONFIGS.containsKey(type)) {
            Map<String, Object> mergedData = SERVER_CONFIGS.get(type);
            boolean replaceGlobal = false;
            if (mergedData != null && !mergedData.isEmpty()) {
                Object replaceObj = mergedData.get("replace");
                // Only a JSON boolean counts; a string "true" or a missing key leaves the global
                // flag false.
                if (replaceObj instanceof Boolean) replaceGlobal = (Boolean) replaceObj;
            }
            Map<String, Object> items = safeMap((mergedData != null) ? mergedData.get("items") : null);
            Map<String, Object> tags = safeMap((mergedData != null) ? mergedData.get("tags") : null);
            RestrictionData data = new RestrictionData(items, tags, replaceGlobal);
            CACHE.put(type, data);
            return data;
        }
        // A cached entry skips the disk read and possible rewrite done by loadRawJson.
        if (CACHE.containsKey(type)) return CACHE.get(type);

        String fileName = switch (type) {
            case "armor" -> "armor_restrictions.json";
            case "weapon" -> "weapon_restrictions.json";
            case "gui" -> "gui_restrictions.json";
            case "mineable" -> "mineable_restrictions.json";
            case "entity" -> "entity_levels.json";
            case "reward" -> "level_rewards.json";
            case "quest" -> "quests.json";
            case "range_weapon" -> "range_weapon.json";
            default -> null;
        };
        // An unknown type gets a fresh empty result that is not cached, which makes shouldReplace
        // return false for any stack.
        if (fileName == null) return new RestrictionData(Collections.emptyMap(), Collections.emptyMap(), false);

        // Reads, and possibly rewrites, the file on the first lookup per type; later calls hit
        // CACHE until reloadAll or updateFromServer clears it.
        Map<String, Object> mergedData = loadRawJson(fileName);
        boolean replaceGlobal = false;
        if (!mergedData.isEmpty()) {
            Object replaceObj = mergedData.get("replace");
            if (replaceObj instanceof Boolean) replaceGlobal = (Boolean) replaceObj;
        }
        Map<String, Object> items = safeMap(mergedData.get("items"));
        Map<String, Object> tags = safeMap(mergedData.get("tags"));
        RestrictionData data = new RestrictionData(items, tags, replaceGlobal);
        CACHE.put(type, data);
        return data;
    }

    /**
     * Only clears the cache and re-seeds missing files; the files themselves are read lazily by
     * the next forType call. SERVER_CONFIGS is kept, so server-provided types still take
     * precedence after a reload.
     */
    public static void reloadAll() {
        CACHE.clear();
        for (String fileName : TYPES) {
            copyDefaultConfigIfMissing(fileName);
        }
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) System.out.println("[LevelingRank] Config recargada desde disco.");
    }

    /**
     * Busca la clave especial "replace" en la config de un item o tag.
     */
    public static Boolean extractReplace(Object configObj) {
        // Returns null rather than false when the entry is not an object or has no boolean
        // "replace", which lets shouldReplace fall through to the next level.
        if (configObj instanceof Map<?, ?> map) {
            Object replaceVal = map.get("replace");
            if (replaceVal instanceof Boolean) {
                return (Boolean) replaceVal;
            }
        }
        return null;
    }

    /**
     * Decide si el item debe ser reemplazado basándose en "items" y "tags".
     */
    public static boolean shouldReplace(ItemStack stack, RestrictionData data) {
        // Resolves the stack's item to its registry id; its string form is the key looked up in
        // data.items.
        ResourceLocation itemID = stack.m_41720_().m_204114_().m_205785_().m_135782_();

        Object configObj = data.items.get(itemID.toString());
        Boolean replace = extractReplace(configObj);
        if (replace != null) return replace;

        // Tags are tried in the map's iteration order.
        for (String tagName : data.tags.keySet()) {
            ResourceLocation tagLoc = ResourceLocation.m_135820_(tagName);
            // A tag name that does not parse yields null and is skipped.
            if (tagLoc == null) continue;
            TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, tagLoc);
            if (stack.m_204117_(tag)) {
                Object tagConfig = data.tags.get(tagName);
                replace = extractReplace(tagConfig);
                if (replace != null) return replace;
                // Only the first tag the stack belongs to is consulted; if it has no boolean
                // "replace", later matching tags are ignored and the global flag decides.
                break;
            }
        }
        return data.replaceGlobal;
    }
}
