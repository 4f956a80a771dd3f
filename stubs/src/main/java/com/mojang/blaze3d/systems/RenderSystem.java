// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.systems.RenderSystem): not the game's code (renders nothing).
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
    public static void enableBlend() {}
}
