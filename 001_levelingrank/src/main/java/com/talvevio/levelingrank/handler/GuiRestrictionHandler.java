package com.talvevio.levelingrank.handler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "levelingrank",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class GuiRestrictionHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        // Runs only on the server side.
        if (event.getLevel().m_5776_()) return;

        // Restrictions must be loaded before any lookup below.
        ItemRestrictionManager.ensureLoaded();

        Player player = event.getEntity();
        BlockState state = event.getLevel().m_8055_(event.getPos());
        int requiredDifficulty = ItemRestrictionManager.getRequiredDifficulty(state);

        // A requirement of 0 or less means the block is unrestricted.
        if (requiredDifficulty > 0 && ItemRestrictionManager.getPlayerDifficulty(player) < requiredDifficulty) {
            // Only using the block is denied. Item use stays at DEFAULT, so the held item is
            // handled as normal.
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DEFAULT);

            ItemRestrictionManager.sendRequirementMessage(
                    player,
                    requiredDifficulty,
                    "message.levelingrank.use_requirement"
            );
        }
    }
}
