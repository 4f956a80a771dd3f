// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource): not the game's code (a type only).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
