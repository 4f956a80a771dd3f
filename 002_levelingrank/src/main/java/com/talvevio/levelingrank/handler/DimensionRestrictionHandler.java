package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DimensionRestrictionHandler {

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var dimKey = event.getDimension().m_135782_();
        var restrictions = LevelingRankConfig.getDimensionRestrictionMap();

        // Keys are dimension ids as strings; a dimension missing from the map has no restriction.
        Integer requiredLevel = restrictions.get(dimKey.toString());
        if (requiredLevel == null) return;

        int playerLevel = getPlayerLevel(player);
        // Reaching exactly the required level is enough to enter.
        if (playerLevel < requiredLevel) {

            // Cancelling stops the travel, so the player stays in their current dimension.
            event.setCanceled(true);

            player.m_5661_(
                    Component.m_237110_(
                            "message.levelingrank.dimension_requirement",
                            requiredLevel
                    ).m_130940_(net.minecraft.ChatFormatting.RED),
                    true
            );
        }
    }

    /**
     * HIGHEST priority lets this cancel the join before other listeners react. It also checks the
     * level being joined, so arrivals that skip the travel event are gated as well.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();

        // Restrictions are enforced on the server only.
        if (level.m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var dim = level.m_46472_().m_135782_();
        var restrictions = LevelingRankConfig.getDimensionRestrictionMap();

        Integer requiredLevel = restrictions.get(dim.toString());
        if (requiredLevel == null) return;

        int playerLevel = getPlayerLevel(player);
        if (playerLevel < requiredLevel) {
            event.setCanceled(true);

            player.m_5661_(
                    Component.m_237110_(
                            "message.levelingrank.dimension_requirement",
                            requiredLevel
                    ).m_130940_(net.minecraft.ChatFormatting.RED),
                    true
            );
        }
    }

    /**
     * Players without level data count as level 1, so any restriction above 1 blocks them.
     */
    private static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }
}
