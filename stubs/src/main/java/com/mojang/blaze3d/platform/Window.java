// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.Window): not the game's code (a fixed gui-scaled size).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;

    public Window(int guiScaledWidth, int guiScaledHeight) { width = guiScaledWidth; height = guiScaledHeight; }

    public int m_85445_() { return width; }
    public int m_85446_() { return height; }
}
