// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.RenderGuiOverlayEvent): not Forge's code.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final ResourceLocation overlay;

    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, ResourceLocation overlay) {
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    /** The id of the overlay just rendered. */
    public ResourceLocation getOverlay() { return overlay; }

    /** Posted after each overlay has rendered. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, ResourceLocation overlay) { super(guiGraphics, overlay); }
    }
}
