// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockState): not the game's code.
package net.minecraft.world.level.block.state;

import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** One state per block (the stand-in models no block properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block other) { return block == other; }

    public boolean m_204336_(TagKey<Block> tag) { return tag.standInContains(BuiltInRegistries.BLOCK.m_7981_(block)); }

    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }

    public Stream<TagKey<Block>> m_204343_() { return TagKey.standInTagsOf(Registries.f_256747_, BuiltInRegistries.BLOCK.m_7981_(block)); }

    public boolean m_60795_() { return block == Blocks.f_50016_; }

    /** Anything but air stands on its own (no shapes are modelled). */
    public boolean m_280296_() { return !m_60795_(); }

    @Override
    public String toString() { return block.toString(); }
}
