// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BlockItem): not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() { return block; }
    public Block getBlock() { return block; }

    @Override public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(block);
        return "block." + id.getNamespace() + "." + id.m_135815_().replace('/', '.');
    }
}
