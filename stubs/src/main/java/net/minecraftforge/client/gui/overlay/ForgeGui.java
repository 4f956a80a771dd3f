// Stand-in for Forge 1.20.1 (net.minecraftforge.client.gui.overlay.ForgeGui): not Forge's code.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;

public class ForgeGui extends Gui {
    /** Stand-in: the registered overlays by id, in render order (the vanilla ones first; RegisterGuiOverlaysEvent adds to it). */
    public static final Map<ResourceLocation, IGuiOverlay> standInOverlays = new LinkedHashMap<>();

    static {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) standInOverlays.put(overlay.id(), (gui, g, pt, w, h) -> {});
        // the boss bars: the name of each visible boss event shown to the local player
        standInOverlays.put(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), (gui, g, pt, w, h) -> ServerBossEvent.standInShown.stream()
                .filter(e -> e.m_8323_() && e.m_8324_().contains(standin.ClientSync.serverPlayer())).forEach(e -> g.m_280614_(gui.m_93082_(), e.m_18861_(), w / 2, 12, 0xFFFFFF, true)));
    }

    public ForgeGui(Minecraft minecraft) { super(minecraft); }
}
