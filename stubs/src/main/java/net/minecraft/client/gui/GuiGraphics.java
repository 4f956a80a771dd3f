// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.GuiGraphics): not the game's code (draws nothing, keeps the text drawn).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Keeps every text drawn through it, in order, in standInText; the newest one also receives the Font's drawInBatch text. */
public class GuiGraphics {
    private static GuiGraphics current;
    public final List<String> standInText = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() { current = this; }

    static void record(String text) {
        if (current != null && !text.isEmpty()) current.standInText.add(text);
    }

    private int text(Font font, String text, int x) {
        record(text);
        return x + font.m_92895_(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, x); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), x); }
    public void m_280653_(Font font, Component text, int centerX, int y, int color) { record(text.getString()); }
    public void m_280137_(Font font, String text, int centerX, int y, int color) { record(text); }
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) { lines.forEach(line -> record(line.getString())); }
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft.m_91087_().standInTooltip(stack).forEach(GuiGraphics::record);
    }
    public void m_280370_(Font font, ItemStack stack, int x, int y) { m_280302_(font, stack, x, y, null); }
    public void m_280302_(Font font, ItemStack stack, int x, int y, @Nullable String countText) {
        // The count rule matches vanilla, but vanilla also draws the durability bar and cooldown
        // here, which this stub leaves out.
        if (!stack.m_41619_() && (countText != null || stack.m_41613_() != 1)) record(countText == null ? String.valueOf(stack.m_41613_()) : countText);
    }

    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280637_(int x, int y, int width, int height, int color) {}
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight,
                          int texWidth, int texHeight) {}
    public void m_280480_(ItemStack stack, int x, int y) {}
}
