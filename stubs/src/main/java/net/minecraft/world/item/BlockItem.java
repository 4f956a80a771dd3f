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

    /** useOn: the block goes on the clicked face (into air); one is taken from the stack unless the player builds instantly. */
    @Override
    public net.minecraft.world.InteractionResult standInUseOn(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
                                                              net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.level.Level level = player.m_9236_();
        net.minecraft.core.BlockPos pos = hit.m_82425_().m_121945_(hit.m_82434_());
        if (!level.m_8055_(pos).m_60795_()) return net.minecraft.world.InteractionResult.FAIL;
        // Unlike Minecraft, the default state goes in with no placement rules, no sound and no
        // game event.
        level.setBlockAndUpdate(pos, block.m_49966_());
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        return net.minecraft.world.InteractionResult.m_19078_(level.m_5776_());
    }
    public Block getBlock() { return block; }

    @Override public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(block);
        return "block." + id.getNamespace() + "." + id.m_135815_().replace('/', '.');
    }
}
