// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Block): not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    private Holder.Reference<Block> holder;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockState m_49966_() { return defaultState; }

    public BlockState defaultBlockState() { return m_49966_(); }

    /** The registry holder (its key is the block id); unregistered blocks answer with the default key, minecraft:air. */
    public Holder.Reference<Block> m_204297_() {
        // Vanilla makes the holder at construction; here it is built on first call and kept only
        // once the block is registered.
        if (holder != null) return holder;
        Holder.Reference<Block> h = new Holder.Reference<>(
                ResourceKey.create(Registries.f_256747_, BuiltInRegistries.BLOCK.m_7981_(this)), this);
        if (BuiltInRegistries.BLOCK.getResourceKey(this).isPresent()) holder = h;
        return h;
    }

    public Holder.Reference<Block> builtInRegistryHolder() { return m_204297_(); }

    /** The block item that places this block, or air. */
    @Override
    public Item m_5456_() {
        // Each call scans all registered items; vanilla reads a block-to-item map.
        for (Item item : BuiltInRegistries.f_257033_)
            if (item instanceof BlockItem blockItem && blockItem.m_40614_() == this) return item;
        return Items.f_41852_;
    }

    /** Client-side display effects; nothing is drawn. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.m_7981_(this) + "}"; }
}
