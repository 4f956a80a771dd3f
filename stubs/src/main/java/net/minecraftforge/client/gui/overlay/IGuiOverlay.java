// Stand-in for Forge 1.20.1 (net.minecraftforge.client.gui.overlay.IGuiOverlay): not Forge's code.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
