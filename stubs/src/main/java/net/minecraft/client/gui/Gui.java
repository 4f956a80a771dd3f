// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.Gui): not the game's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft f_92986_;
    /** Stand-in: the chat lines and action-bar messages the client was shown (action bar ones prefixed "[action bar] "). */
    public final List<String> standInMessages = new ArrayList<>();

    public Gui(Minecraft minecraft) { f_92986_ = minecraft; }

    public Font m_93082_() { return f_92986_.f_91062_; }

    /** setOverlayMessage: the action bar (an empty text clears it). */
    public void m_93063_(Component message, boolean animateColor) {
        if (!message.getString().isEmpty()) standInMessages.add("[action bar] " + message.getString());
    }
}
