// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag): not the game's code.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
