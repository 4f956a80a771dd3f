/*
 * Ships every server JSON config section to the client as one length-prefixed UTF-8 Gson string.
 * On arrival, the handler hands the map to JsonRestrictionUtil and then reloads the client's
 * restriction, reward and quest handlers. ConfigSyncOnLoginHandler builds the map, and the shared
 * GSON and TYPE keep encode and decode on the same nested-map shape.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.handler.ArmorRestrictionHandler;
import com.talvevio.levelingrank.handler.GuiRestrictionHandler;
import com.talvevio.levelingrank.handler.LevelRewardHandler;
import com.talvevio.levelingrank.handler.MineableRestrictionHandler;
import com.talvevio.levelingrank.util.JsonQuestUtil;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAllJsonConfigsS2CPacket {
    private static final Gson GSON = new Gson();
    /**
     * Gson deserializes Object-typed values into its default types, so numbers arrive as Double,
     * nested objects as maps and arrays as lists.
     */
    private static final Type TYPE = new TypeToken<Map<String, Map<String, Object>>>(){}.getType();

    private final Map<String, Map<String, Object>> configs;

    public SyncAllJsonConfigsS2CPacket(Map<String, Map<String, Object>> configs) {
        this.configs = configs;
    }

    public Map<String, Map<String, Object>> getConfigs() {
        return configs;
    }

    public static void encode(SyncAllJsonConfigsS2CPacket msg, FriendlyByteBuf buf) {
        String json = GSON.toJson(msg.configs, TYPE);
        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);
        // The byte count, not the character count, is written first, since multi-byte UTF-8
        // characters make the two differ; decode reads exactly this many bytes.
        buf.m_130130_(jsonBytes.length);
        buf.writeBytes(jsonBytes);
    }

    public static SyncAllJsonConfigsS2CPacket decode(FriendlyByteBuf buf) {
        int len = buf.m_130242_();
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String json = new String(bytes, StandardCharsets.UTF_8);
        Map<String, Map<String, Object>> map = GSON.fromJson(json, TYPE);
        // A JSON text of null decodes to null, so an empty map is used instead to keep getConfigs
        // non-null.
        if (map == null) map = new HashMap<>();
        return new SyncAllJsonConfigsS2CPacket(map);
    }

    public static void handle(SyncAllJsonConfigsS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            JsonRestrictionUtil.updateFromServer(msg.getConfigs());
            GuiRestrictionHandler.reloadRestrictions();
            LevelRewardHandler.reload();
            MineableRestrictionHandler.reloadRestrictions();
            ArmorRestrictionHandler.reloadRestrictions();
            JsonQuestUtil.reloadQuests();

            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank] JSONs sincronizados y handlers (incluyendo quests) recargados en cliente.");
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
