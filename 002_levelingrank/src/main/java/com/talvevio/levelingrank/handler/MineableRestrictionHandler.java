package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;

import java.util.HashMap;
import java.util.Map;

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

/**
 * Listens on the Forge event bus. Blocks whose configured level is above the player's level cannot
 * be mined.
 */
@Mod.EventBusSubscriber(modid = "levelingrank")
public class MineableRestrictionHandler {

    private static JsonRestrictionUtil.RestrictionData MINEABLE_DATA =
            JsonRestrictionUtil.forType("mineable");

    private static final Map<String, TagKey<Block>> TAG_CACHE = new HashMap<>();
    private static boolean initialized = false;

    /**
     * Clears the tag cache along with the data, so tag names from an older load are not matched by
     * stale keys.
     */
    public static void reloadRestrictions() {
        MINEABLE_DATA = JsonRestrictionUtil.forType("mineable");
        TAG_CACHE.clear();
        // Set here so the first lookup reloads once, even though the field initializer already
        // loaded the data.
        initialized = true;
        System.out.println("[LevelingRank] MineableRestrictionHandler: restricciones recargadas.");
    }

    private static Integer tryParseInt(Object obj) {
        if (obj instanceof Number) return ((Number) obj).intValue();
        // Only called with a non-null value; text that does not parse gives null, so that entry
        // sets no level.
        try { return Integer.parseInt(obj.toString()); } catch (Exception e) { return null; }
    }

    /**
     * An exact block id wins over tags. A block tag entry whose value gives no level is skipped
     * and the next matching tag is tried. Returns -1 when nothing matches.
     */
    private static int getRequiredLevel(BlockState state) {
        if (!initialized) reloadRestrictions();

        ResourceLocation blockKey = state.m_60734_().m_204297_().m_205785_().m_135782_();
        Object direct = MINEABLE_DATA.items.get(blockKey.toString());
        Integer level = null;
        if (direct instanceof Number n) {
            level = n.intValue();
        } else if (direct instanceof Map<?, ?> map) {
            Object lvl2 = map.get("min_level");
            if (lvl2 != null) {
                level = tryParseInt(lvl2);
            }
        }

        if (level == null) {
            for (Map.Entry<String, Object> entry : MINEABLE_DATA.tags.entrySet()) {
                String tagName = entry.getKey();
                TagKey<Block> tagKey = TAG_CACHE.get(tagName);
                if (tagKey == null) {
                    // Names that fail to parse are not cached and are parsed again on every
                    // lookup.
                    ResourceLocation tagLoc = ResourceLocation.m_135820_(tagName);
                    tagKey = tagLoc != null ? TagKey.m_203882_(Registries.f_256747_, tagLoc) : null;
                    if (tagKey != null) TAG_CACHE.put(tagName, tagKey);
                }
                if (tagKey != null && state.m_204336_(tagKey)) {
                    Object cfg = entry.getValue();
                    if (cfg instanceof Number n) {
                        level = n.intValue();
                    } else if (cfg instanceof Map<?, ?> map) {
                        Object lvl2 = map.get("min_level");
                        if (lvl2 != null) {
                            level = tryParseInt(lvl2);
                        }
                    }
                    if (level != null) break;
                }
            }
        }
        // Callers only enforce values above 0, so -1, 0 or a negative configured level means
        // unrestricted.
        return level != null ? level : -1;
    }

    @SubscribeEvent
    public static void onBlockLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        Player player = event.getEntity();
        BlockState state = event.getLevel().m_8055_(event.getPos());
        int requiredLevel = getRequiredLevel(state);
        // Cancelling the left click stops mining from starting.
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
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player.m_9236_().m_5776_()) return;
        BlockState state = event.getState();
        int requiredLevel = getRequiredLevel(state);
        // The break is checked separately as well, against the state of the block being broken.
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

    private static int getPlayerLevel(Player player) {
        // Players without a level capability count as level 1.
        return player instanceof ServerPlayer serverPlayer
                ? serverPlayer.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel).orElse(1)
                : 1;
    }
}
