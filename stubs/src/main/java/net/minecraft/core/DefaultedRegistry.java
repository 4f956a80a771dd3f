// Stand-in for Minecraft 1.20.1 (net.minecraft.core.DefaultedRegistry): not the game's code.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
