/*
 * On the client, after an InventoryScreen or LevelingRankInventoryScreen initialises, adds an
 * InventoryTabButton placed from that screen's left and top position. Because this runs on every
 * init, the screen opened by a tab click gets a new button too.
 */
package com.talvevio.levelingrank.client.screendata;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT)
public class InventoryTabHandler {

    @SubscribeEvent
    public static void onInitScreen(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        // Without a player there is nothing to build the tab for, so no button is added.
        if (player != null && (screen instanceof InventoryScreen || screen instanceof LevelingRankInventoryScreen)) {

            int left = 0, top = 0;

            if (screen instanceof InventoryScreen vanillaScreen) {
                left = vanillaScreen.getGuiLeft();
                top = vanillaScreen.getGuiTop();
            } else if (screen instanceof LevelingRankInventoryScreen customScreen) {
                left = customScreen.getLeftPos();
                top = customScreen.getTopPos();
            }

            // Place the tab above the top-right corner of the 176px-wide inventory
            int tabX = left + 176 - InventoryTabButton.TAB_WIDTH;
            int tabY = top - InventoryTabButton.TAB_HEIGHT;

            event.addListener(new InventoryTabButton(tabX, tabY, player));
        }
    }
}
