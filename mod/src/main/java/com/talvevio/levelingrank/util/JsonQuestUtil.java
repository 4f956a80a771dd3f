/*
 * Builds a read-only list of kill-mob quest definitions from the raw item map of the "quest"
 * restriction data, and serves it through getKillQuests. The list is empty until reloadQuests
 * runs, and it is also empty whenever that map is null or empty. Malformed quests or pool entries
 * are skipped one at a time rather than aborting the reload. Integer fields accept numbers or
 * numeric text.
 */
package com.talvevio.levelingrank.util;

import com.talvevio.levelingrank.config.LevelingRankConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gestor de quests cargadas desde el JSON "quest".
 *
 * Formato esperado:
 *
 * "quest": {
 *   "items": {
 *     "kill_skeletons_starter": {
 *       "type": "kill_mobs",
 *       "min_player_level": 1,
 *       "max_player_level": 8,
 *       "entity_pool": [
 *         { "id": "minecraft:skeleton", "min": 3, "max": 6, "min_player_level": 1 },
 *         ...
 *       ]
 *     },
 *     ...
 *   }
 * }
 */
public class JsonQuestUtil {

    // === Modelo de una entrada del pool ===
    public static class KillQuestEntityEntry {
        /**
         * Never empty, because reloadQuests drops pool entries that have no id.
         */
        public final String id;
        public final int min;
        /**
         * Defaults to min when the entry omits it.
         */
        public final int max;
        public final int minPlayerLevel;

        public KillQuestEntityEntry(String id, int min, int max, int minPlayerLevel) {
            this.id = id;
            this.min = min;
            this.max = max;
            this.minPlayerLevel = minPlayerLevel;
        }
    }

    // === Modelo de una quest completa ===
    public static class KillQuestDefinition {
        public final String id;
        public final int minPlayerLevel;
        public final int maxPlayerLevel;
        /**
         * Never empty for definitions built by reloadQuests.
         */
        public final List<KillQuestEntityEntry> entityPool;

        public KillQuestDefinition(String id, int minPlayerLevel, int maxPlayerLevel,
                                   List<KillQuestEntityEntry> entityPool) {
            this.id = id;
            this.minPlayerLevel = minPlayerLevel;
            this.maxPlayerLevel = maxPlayerLevel;
            this.entityPool = entityPool;
        }
    }

    /**
     * Replaced as a whole on each reload rather than mutated, so a caller holding the old list
     * keeps a consistent snapshot.
     */
    private static List<KillQuestDefinition> KILL_QUESTS = Collections.emptyList();

    public static List<KillQuestDefinition> getKillQuests() {
        return KILL_QUESTS;
    }

    /**
     * Recarga las quests desde el JSON de quests.
     */
    public static void reloadQuests() {
        // Usamos JsonRestrictionUtil para acceder al raw JSON.
        var raw = JsonRestrictionUtil.forType("quest");
        Map<String, Object> map = raw.items;

        if (map == null || map.isEmpty()) {
            KILL_QUESTS = Collections.emptyList();
            return;
        }

        List<KillQuestDefinition> list = new ArrayList<>();

        for (var entry : map.entrySet()) {
            String questId = entry.getKey();
            Object val = entry.getValue();
            // A value that is not a map is skipped.
            if (!(val instanceof Map<?, ?> questMapRaw)) continue;

            @SuppressWarnings("unchecked")
            Map<String, Object> questMap = (Map<String, Object>) questMapRaw;

            // A missing type counts as kill_mobs. Any other type is skipped.
            String type = String.valueOf(questMap.getOrDefault("type", "kill_mobs"));
            if (!"kill_mobs".equals(type)) continue; // solo soportamos kill_mobs

            int minLevel = parseIntOrDefault(questMap.get("min_player_level"), 1);
            // When unset, the level range defaults to 1 through 200.
            int maxLevel = parseIntOrDefault(questMap.get("max_player_level"), 200);

            Object poolObj = questMap.get("entity_pool");
            List<KillQuestEntityEntry> entityPool = new ArrayList<>();

            // A missing pool, or one that is not a list, leaves entityPool empty, and the empty
            // pool drops the quest below.
            if (poolObj instanceof List<?> poolList) {
                for (Object el : poolList) {
                    if (!(el instanceof Map<?, ?> eMapRaw)) continue;

                    @SuppressWarnings("unchecked")
                    Map<String, Object> eMap = (Map<String, Object>) eMapRaw;

                    // A missing id becomes the empty string and the entry is skipped. An id
                    // present with a null value becomes the text "null" through String.valueOf.
                    String eid = String.valueOf(eMap.getOrDefault("id", ""));
                    if (eid.isEmpty()) continue;

                    int min = parseIntOrDefault(eMap.get("min"), 1);
                    // Example: {id, min: 3} with no max gives min 3 and max 3. With neither field,
                    // both are 1.
                    int max = parseIntOrDefault(eMap.get("max"), min);
                    int eMinLvl = parseIntOrDefault(eMap.get("min_player_level"), 1);

                    entityPool.add(new KillQuestEntityEntry(eid, min, max, eMinLvl));
                }
            }

            if (!entityPool.isEmpty()) {
                list.add(new KillQuestDefinition(questId, minLevel, maxLevel, entityPool));
            }
        }

        // The list is wrapped read-only so callers of getKillQuests cannot alter the shared list.
        KILL_QUESTS = Collections.unmodifiableList(list);

        // isLoaded is checked first, so the debug flag is read only once the config reports itself
        // loaded.
        if (LevelingRankConfig.CONFIG.isLoaded() && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank] JsonQuestUtil recargó " + KILL_QUESTS.size() + " kill quests.");
        }
    }

    /**
     * Number values are truncated by intValue, so 2.9 becomes 2. Other values must parse as an
     * int: "12" gives 12. Null, or text like "1.5" or "abc", returns def.
     */
    private static int parseIntOrDefault(Object obj, int def) {
        if (obj instanceof Number n) return n.intValue();
        if (obj != null) {
            try {
                return Integer.parseInt(obj.toString());
            } catch (Exception ignored) {}
        }
        return def;
    }
}
