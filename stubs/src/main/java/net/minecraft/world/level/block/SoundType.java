// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.SoundType): not the game's code (plays nothing).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType(); // WOOD
    public static final SoundType f_56742_ = new SoundType(); // STONE
}
