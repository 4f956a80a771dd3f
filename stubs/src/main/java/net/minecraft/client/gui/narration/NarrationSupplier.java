// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.narration.NarrationSupplier): not the game's code.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationSupplier {
    Component m_142172_();
}
