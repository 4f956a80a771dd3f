// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.MapColor): not the game's code.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283947_ = new MapColor(); // STONE
    public static final MapColor f_283825_ = new MapColor(); // WOOD
}
