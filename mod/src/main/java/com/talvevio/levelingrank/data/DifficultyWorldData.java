/*
 * Keeps one CompoundTag per player UUID as level saved data stored under
 * "levelingrank_player_data". get fetches the instance from the level's data storage, building it
 * with load from a stored tag or with the empty constructor. m_7176_ writes the map as a "players"
 * list of uuid/data entries, which is the shape load reads back.
 */
package com.talvevio.levelingrank.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DifficultyWorldData extends SavedData {

    private static final String DATA_NAME = "levelingrank_player_data";

    private final Map<UUID, CompoundTag> playerData = new HashMap<>();

    public static DifficultyWorldData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                DifficultyWorldData::load,
                DifficultyWorldData::new,
                DATA_NAME
        );
    }

    public void savePlayer(UUID uuid, CompoundTag data) {
        playerData.put(uuid, data.m_6426_());
        m_77762_();
    }

    public CompoundTag loadPlayer(UUID uuid) {
        // An unknown UUID gets a new empty tag that is not stored, so callers need hasPlayer to
        // tell a new player from one whose data is empty.
        return playerData.getOrDefault(uuid, new CompoundTag());
    }

    public boolean hasPlayer(UUID uuid) {
        return playerData.containsKey(uuid);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Entries follow HashMap iteration, so the list has no fixed order.
        playerData.forEach((uuid, data) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("uuid", uuid);
            entry.m_128365_("data", data);
            list.add(entry);
        });
        tag.m_128365_("players", list);
        return tag;
    }

    public static DifficultyWorldData load(CompoundTag tag) {
        DifficultyWorldData data = new DifficultyWorldData();
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            UUID uuid = entry.m_128342_("uuid");
            CompoundTag playerTag = entry.m_128469_("data");
            // If the list holds the same UUID twice, the later entry replaces the earlier one.
            data.playerData.put(uuid, playerTag);
        }
        return data;
    }
}
