// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractSelectionList): not the game's code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/** Rows of itemHeight between y0 and y1, centred in x0..x1 (no scrolling: the scroll amount stays 0). */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    protected final Minecraft f_93386_;
    protected final int f_93387_;
    protected int f_93388_, f_93389_, f_93390_, f_93391_, f_93392_, f_93393_;
    private final List<E> children = new ArrayList<>();

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width; this.f_93389_ = height;
        this.f_93390_ = y0; this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0; this.f_93392_ = width;
    }

    @Override
    public List<E> m_6702_() { return children; }

    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public void m_93507_(int left) { f_93393_ = left; f_93392_ = left + f_93388_; }
    public int getLeft() { return f_93393_; }
    public int m_5759_() { return 220; }
    protected int m_5756_() { return f_93388_ / 2 + 124; }

    /**
     * Rows ignore scrolling and a header, which vanilla applies here: with y0 32 and itemHeight
     * 36, row 1 starts at 32 + 4 + 36 = 72.
     */
    private int rowTop(int index) { return f_93390_ + 4 + index * f_93387_; }
    private int rowLeft() { return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2; }

    @Nullable
    protected final E m_93412_(double x, double y) {
        int half = m_5759_() / 2, center = f_93393_ + f_93388_ / 2;
        int rowY = (int) Math.floor(y - f_93390_) - 4;
        int index = rowY / f_93387_;
        return x < m_5756_() && x >= center - half && x <= center + half && rowY >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!(mouseY >= f_93390_ && mouseY <= f_93391_ && mouseX >= f_93393_ && mouseX <= f_93392_)) return false;
        E entry = m_93412_(mouseX, mouseY);
        if (entry != null) {
            if (entry.m_6375_(mouseX, mouseY, button)) {
                focused = entry;
                dragging = true;
                return true;
            }
        } else return button == 0;
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7733_(graphics);
        m_239227_(graphics, mouseX, mouseY, partialTick);
        m_7154_(graphics, mouseX, mouseY);
    }

    protected void m_7733_(GuiGraphics graphics) {}
    protected void m_7154_(GuiGraphics graphics, int mouseX, int mouseY) {}

    protected void m_239227_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            // Every row gets hovering false, while vanilla passes whether the mouse is over that
            // entry.
            if (top + f_93387_ >= f_93390_ && top <= f_93391_)
                children.get(i).m_6311_(graphics, i, top, rowLeft(), m_5759_(), f_93387_ - 4, mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY,
                                     boolean hovering, float partialTick);
    }
}
