// Stand-in for Forge 1.20.1 (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay): not Forge's code (the one vanilla overlay the mod names; it draws nothing).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    BOSS_EVENT_PROGRESS("boss_event_progress");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }
}
