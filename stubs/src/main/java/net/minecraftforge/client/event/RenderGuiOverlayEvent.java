// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.RenderGuiOverlayEvent): not Forge's code.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final NamedGuiOverlay overlay;

    /**
     * Forge's event also carries the window and the partial tick; this stub keeps only these two.
     */
    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, NamedGuiOverlay overlay) {
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    /** The overlay just rendered. */
    public NamedGuiOverlay getOverlay() { return overlay; }

    /** Posted after each overlay has rendered. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, NamedGuiOverlay overlay) { super(guiGraphics, overlay); }
    }
}
