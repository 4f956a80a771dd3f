/*
 * Blocks right-clicks on blocks for players whose level is below a configured requirement. The
 * "gui" restriction data is loaded into two static maps on the first interaction and again on each
 * later reloadRestrictions call. An exact block-id entry is checked first, and a block tag entry
 * is used only when no id entry exists. When the player falls short, the event is cancelled and a
 * red message names the required level. A second handler asks ItemRestrictionManager for a
 * difficulty requirement; when it is not met, that handler denies only the block's own use.
 */
package com.talvevio.levelingrank.handler;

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
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class GuiRestrictionHandler {

    /**
     * Sentinel for "no entry". A configured 0 or negative level also imposes nothing, because the
     * check below requires a value above 0.
     */
    private static final int NO_RESTRICTION = -1;
    /**
     * Keys are block ids exactly as written in the data, and they are matched against the block
     * key's toString form.
     */
    private static final Map<String, Integer> BLOCK_LEVELS = new HashMap<>();
    /**
     * HashMap iteration order is unspecified. When a block is in several configured tags, which
     * tag's level applies is therefore not fixed.
     */
    private static final Map<TagKey<Block>, Integer> TAG_LEVELS = new HashMap<>();
    /**
     * Set only after a full reload, so the first right-click triggers the initial load.
     */
    private static boolean initialized = false;

    public static void reloadRestrictions() {
        // Both maps are cleared before they are refilled, so entries removed from the data do not
        // survive a reload.
        BLOCK_LEVELS.clear();
        TAG_LEVELS.clear();

        JsonRestrictionUtil.RestrictionData data =
                JsonRestrictionUtil.forType("gui");

        for (Map.Entry<String, Object> entry : data.items.entrySet()) {
            // Values that do not parse to an int are dropped without any message.
            Integer value = parseInt(entry.getValue());
            if (value != null) {
                BLOCK_LEVELS.put(entry.getKey(), value);
            }
        }

        for (Map.Entry<String, Object> entry : data.tags.entrySet()) {
            Integer value = parseInt(entry.getValue());
            if (value != null) {
                // Keys that do not yield a location are skipped, and their level is lost.
                ResourceLocation loc = ResourceLocation.m_135820_(entry.getKey());
                if (loc != null) {
                    TAG_LEVELS.put(TagKey.m_203882_(Registries.f_256747_, loc), value);
                }
            }
        }

        initialized = true;
    }

    /**
     * A Number is truncated by intValue, so 5.7 becomes 5. A string must be a plain integer, so
     * "5.0" fails and gives null. A null value throws inside the try, is caught, and also gives
     * null.
     */
    private static Integer parseInt(Object value) {
        if (value instanceof Number n) return n.intValue();
        try { return Integer.parseInt(value.toString()); }
        catch (Exception ignored) { return null; }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!initialized) {
            reloadRestrictions();
        }

        if (event.getLevel().m_5776_()) return;

        Player player = event.getEntity();
        BlockState state = event.getLevel().m_8055_(event.getPos());

        ResourceLocation blockKey = state.m_60734_()
                .m_204297_()
                .m_205785_()
                .m_135782_();

        // An exact id entry wins over every tag entry, even when a tag lists a higher level.
        int requiredLevel = BLOCK_LEVELS.getOrDefault(blockKey.toString(), NO_RESTRICTION);

        if (requiredLevel == NO_RESTRICTION) {
            for (Map.Entry<TagKey<Block>, Integer> entry : TAG_LEVELS.entrySet()) {
                if (state.m_204336_(entry.getKey())) {
                    requiredLevel = entry.getValue();
                    break;
                }
            }
        }

        // Example: a requirement of 10 and a player at level 7 cancels the event and shows the
        // message. A requirement of 0 never blocks.
        if (requiredLevel > 0 && getPlayerLevel(player) < requiredLevel) {
            event.setCanceled(true);
            player.m_5661_(
                    Component.m_237110_(
                            "message.levelingrank.block_interact_requirement",
                            requiredLevel
                    ).m_130940_(ChatFormatting.RED),
                    true
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockInteractDifficulty(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;

        ItemRestrictionManager.ensureLoaded();

        Player player = event.getEntity();
        BlockState state = event.getLevel().m_8055_(event.getPos());
        int requiredDifficulty = ItemRestrictionManager.getRequiredDifficulty(state);

        if (requiredDifficulty > 0 && ItemRestrictionManager.getPlayerDifficulty(player) < requiredDifficulty) {
            // Unlike onBlockInteract, this handler does not cancel the event. It denies only the
            // block's use and leaves item use at its default result.
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DEFAULT);

            ItemRestrictionManager.sendRequirementMessage(
                    player,
                    requiredDifficulty,
                    "message.levelingrank.use_requirement"
            );
        }
    }

    /**
     * A player that is not a ServerPlayer, or one without the level capability, counts as level 1.
     */
    private static int getPlayerLevel(Player player) {
        if (player instanceof ServerPlayer sp) {
            return sp.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                    .map(d -> d.getLevel())
                    .orElse(1);
        }
        return 1;
    }
}
