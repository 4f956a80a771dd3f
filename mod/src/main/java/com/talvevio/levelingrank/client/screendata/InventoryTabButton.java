/*
 * A 26 by 22 tab widget whose click switches the client between the vanilla InventoryScreen and
 * LevelingRankInventoryScreen, and which draws part of the player's skin texture as its image.
 * InventoryTabHandler creates one of these each time either screen initialises, so the tab
 * reappears on whichever screen the click opens.
 */
package com.talvevio.levelingrank.client.screendata;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class InventoryTabButton extends AbstractWidget {

    public static final int TAB_WIDTH = 26;
    public static final int TAB_HEIGHT = 22;
    private final Player player;

    public InventoryTabButton(int x, int y, Player player) {
        // The "LevelingRankTab" text is passed as the widget's message, but m_87963_ draws only
        // the skin, so the tab shows no text.
        super(x, y, TAB_WIDTH, TAB_HEIGHT, Component.m_237113_("LevelingRankTab"));
        this.player = player;
    }

    // Toggles between the vanilla inventory and the leveling rank screen
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        final var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        if (mc.f_91080_ instanceof LevelingRankInventoryScreen) {
            // Both new screens are built from mc.f_91074_, not from the player field; that field
            // is used only for drawing.
            mc.m_91152_(new InventoryScreen(mc.f_91074_));
        } else {
            mc.m_91152_(new LevelingRankInventoryScreen(mc.f_91074_));
        }
    }

    // Draws the player's face from the skin texture, centered in the tab
    @Override
    protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        // A player that is not an AbstractClientPlayer leaves the tab blank.
        if (player instanceof AbstractClientPlayer clientPlayer) {
            ResourceLocation skin = clientPlayer.m_108560_();
            RenderSystem.setShaderTexture(0, skin);

            int faceSize = 20;
            // With TAB_WIDTH 26 and TAB_HEIGHT 22, the offsets are (26 - 20) / 2 = 3 and (22 - 20)
            // / 2 = 1, so the 20-pixel square sits 3 pixels in from the left and 1 pixel down.
            int offsetX = (TAB_WIDTH - faceSize) / 2;
            int offsetY = (TAB_HEIGHT - faceSize) / 2;

            gui.m_280411_(skin, this.m_252754_() + offsetX, this.m_252907_() + offsetY, faceSize, faceSize, 8f, 8f, 8, 8, 64, 64);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        this.m_168802_(narrationElementOutput);
    }
}
