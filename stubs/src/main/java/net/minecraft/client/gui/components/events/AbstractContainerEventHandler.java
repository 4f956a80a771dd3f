// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.events.AbstractContainerEventHandler): not the game's code.
package net.minecraft.client.gui.components.events;

import java.util.List;
import javax.annotation.Nullable;

/** Passes clicks to the children in order (the first that takes one gets the focus) and keys to the focused one. */
public abstract class AbstractContainerEventHandler implements GuiEventListener {
    @Nullable protected GuiEventListener focused;
    protected boolean dragging;

    public abstract List<? extends GuiEventListener> m_6702_();

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                focused = child;
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }
}
