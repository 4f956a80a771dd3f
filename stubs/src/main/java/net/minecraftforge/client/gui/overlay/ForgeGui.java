// Stand-in for Forge 1.20.1 (net.minecraftforge.client.gui.overlay.ForgeGui): not Forge's code.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.resources.ResourceLocation;

public class ForgeGui extends Gui {
    /** Stand-in: the registered overlays by id, in render order (the vanilla ones first; RegisterGuiOverlaysEvent adds to it). */
    public static final Map<ResourceLocation, IGuiOverlay> standInOverlays = new LinkedHashMap<>();

    static {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) standInOverlays.put(overlay.id(), (gui, g, pt, w, h) -> {});
    }

    public ForgeGui(Minecraft minecraft) { super(minecraft); }
}
