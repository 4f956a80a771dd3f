// Stand-in for Forge 1.20.1 (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay): not Forge's code (the vanilla overlays the mod names; they draw nothing).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    BOSS_EVENT_PROGRESS("boss_event_progress");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }
}
