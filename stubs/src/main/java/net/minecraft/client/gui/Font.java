// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Font): not the game's code (every character is 6 pixels wide).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import org.joml.Matrix4f;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return 6 * text.length(); }
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    /** drawInBatch: the text goes to the frame's record (name tags are drawn this way). */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffer,
                         DisplayMode mode, int backgroundColor, int packedLight) {
        GuiGraphics.record(text.getString());
        return (int) x + m_92852_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
