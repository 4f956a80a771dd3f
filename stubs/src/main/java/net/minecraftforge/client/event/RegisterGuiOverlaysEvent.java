// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.RegisterGuiOverlaysEvent): not Forge's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

/** Adds overlays to ForgeGui's list under "activeNamespace:id"; an id registered twice is refused. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, IGuiOverlay> overlays = ForgeGui.standInOverlays;

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        List<Map.Entry<ResourceLocation, IGuiOverlay>> order = new ArrayList<>(overlays.entrySet());
        int index = 0;
        while (index < order.size() && !order.get(index).getKey().equals(other)) index++;
        if (index == order.size()) throw new IllegalStateException("Attempted to order against an unregistered overlay: " + other);
        ResourceLocation key = key(id);
        order.add(index, Map.entry(key, overlay));
        overlays.clear();
        order.forEach(e -> overlays.put(e.getKey(), e.getValue()));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.put(key(id), overlay);
    }

    private ResourceLocation key(String id) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        if (overlays.containsKey(key)) throw new IllegalArgumentException("Overlay already registered: " + key);
        return key;
    }
}
