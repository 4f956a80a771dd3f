/*
 * Draws a box with the player's level and XP percentage at the configured screen position, once
 * per frame after the hotbar. It then passes the same GuiGraphics and screen size to
 * ClientXPHud.render. The box waits for markSynced, and its values come from the player's
 * LEVEL_CAPABILITY data. The width of the whole line sets the box's position before its coloured
 * pieces are drawn one by one.
 */
package com.talvevio.levelingrank.client.hud;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.HudPosition;
import com.talvevio.levelingrank.config.LevelingRankConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Overlay HUD principal – appelé sur RenderGuiOverlayEvent.Post.
 * Délègue à ClientXPHud pour l'affichage XP central.
 * Cet overlay gère l'affichage du niveau/progression à la position configurée.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT)
public class LevelingRankHudOverlay {

    /**
     * Starts false; markSynced is the only code here that changes it, and nothing here sets it
     * back.
     */
    private static boolean synced = false;

    public static void markSynced() { synced = true; }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires after every overlay of the frame; the box is drawn once, after the hotbar.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // --- Affichage niveau + progression ---
        if (LevelingRankConfig.SHOW_PLAYER_HUD.get() && synced) {
            LocalPlayer player = mc.f_91074_;
            player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                int maxLevel = LevelingRankConfig.getMaxLevel();
                int level = data.getLevel();
                int xp = data.getXP();
                int xpNeeded = data.getXPForNextLevel();

                boolean isMax = level >= maxLevel;
                // At or above the max level the percentage is 100; otherwise xp over xpNeeded is
                // capped at 100. For example, xp 450 of 1000 gives 45.0, which is shown as
                // "45,00%" because the replace turns a dot separator into a comma.
                double percentXP = isMax ? 100.0 : Math.min((xp * 100.0) / xpNeeded, 100.0);
                String xpPercentStr = String.format("%.2f", percentXP).replace('.', ',') + "%";

                // The trailing space added at max level makes fullText equal to the pieces drawn
                // below, e.g. "[Lv] 50  MAX | [XP] 100,00%", so textWidth matches the drawn width.
                String levelStr = isMax ? level + " " : String.valueOf(level);
                String fullText = "[Lv] " + levelStr + " " + (isMax ? "MAX " : " ") + "| [XP] " + xpPercentStr;

                int textWidth = mc.f_91062_.m_92895_(fullText);
                int textHeight = mc.f_91062_.f_92710_ + 2;
                int screenWidth = mc.m_91268_().m_85445_();
                int screenHeight = mc.m_91268_().m_85446_();

                HudPosition position = LevelingRankConfig.HUD_POSITION_ENUM.get();
                int x, y;
                // Right-aligned cases subtract textWidth plus a 5-pixel margin from the screen
                // width, and centred ones subtract half of it from the midpoint. Bottom rows sit
                // textHeight plus 15 pixels above the bottom edge, and any other value uses the
                // bottom-left placement.
                switch (position) {
                    case TOP_LEFT -> { x = 5; y = 5; }
                    case TOP_RIGHT -> { x = screenWidth - textWidth - 5; y = 5; }
                    case BOTTOM_LEFT -> { x = 5; y = screenHeight - textHeight - 15; }
                    case BOTTOM_RIGHT -> { x = screenWidth - textWidth - 5; y = screenHeight - textHeight - 15; }
                    case CENTER_LEFT -> { x = 5; y = (screenHeight / 2) - (textHeight / 2); }
                    case CENTER_RIGHT -> { x = screenWidth - textWidth - 5; y = (screenHeight / 2) - (textHeight / 2); }
                    case TOP_CENTER -> { x = (screenWidth / 2) - (textWidth / 2); y = 5; }
                    case BOTTOM_CENTER -> { x = (screenWidth / 2) - (textWidth / 2); y = screenHeight - textHeight - 15; }
                    default -> { x = 5; y = screenHeight - textHeight - 15; }
                }

                GuiGraphics gui = event.getGuiGraphics();
                Font font = mc.f_91062_;
                int padding = 4;
                // The box extends 4 pixels left of the text, 8 right of textWidth and 2 above y;
                // the second call uses the same bounds grown by one pixel on each side.
                int bgX1 = x - padding;
                int bgY1 = y - 2;
                int bgX2 = x + textWidth + padding + 4;
                int bgY2 = y + textHeight;
                gui.m_280509_(bgX1, bgY1, bgX2, bgY2, 0xB2_000000);
                gui.m_280509_(bgX1 - 1, bgY1 - 1, bgX2 + 1, bgY2 + 1, 0x40_FFFFFF);  // Border
                // Draw: "[Lv]" gold, levelStr blue, "MAX" bright red, "|" grey, "[XP]" green, xpPercentStr orange
                int drawX = x;
                int drawY = y;
                // Each advance adds the width of the piece plus its following space, as spaced in
                // fullText, so the pieces span the width used for placement.
                gui.m_280056_(font, "[Lv]", drawX, drawY, 0xFFD700, true); // gold
                drawX += font.m_92895_("[Lv] ");
                gui.m_280056_(font, levelStr, drawX, drawY, 0x5AB5FF, true); // blue
                drawX += font.m_92895_(levelStr + " ");
                if (isMax) {
                    gui.m_280056_(font, "MAX", drawX, drawY, 0xFF3A3A, true); // bright red
                    drawX += font.m_92895_("MAX ");
                } else {
                    drawX += font.m_92895_(" ");
                }
                gui.m_280056_(font, "|", drawX, drawY, 0xC0C0C0, true); // grey
                drawX += font.m_92895_("| ");
                gui.m_280056_(font, "[XP]", drawX, drawY, 0xA4FF30, true); // green
                drawX += font.m_92895_("[XP] ");
                gui.m_280056_(font, xpPercentStr, drawX, drawY, 0xFFB74D, true); // orange
            });
        }

        // --- Affichage XP central ---
        int screenWidth  = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        ClientXPHud.render(event.getGuiGraphics(), screenWidth, screenHeight);
    }
}
