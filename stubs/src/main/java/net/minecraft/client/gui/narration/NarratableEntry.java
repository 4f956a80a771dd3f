// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.narration.NarratableEntry): not the game's code (narrates nothing).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
