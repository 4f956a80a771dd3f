// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntity): not the game's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The level places it (setLevel) when its block is set and ticks it with the block's ticker. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    /**
     * Fixed at construction; vanilla can replace it through setBlockState.
     */
    private final BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() { return f_58857_; }

    public void m_142339_(Level level) { this.f_58857_ = level; }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return blockState; }

    public BlockEntityType<?> m_58903_() { return type; }

    public void m_142466_(CompoundTag tag) {}

    protected void m_183515_(CompoundTag tag) {}

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag m_5995_() { return new CompoundTag(); }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /**
     * Nothing happens here; vanilla marks the chunk as changed and updates comparator neighbours.
     */
    public void m_6596_() {}

    public boolean m_58901_() { return f_58859_; }

    public void m_7651_() { this.f_58859_ = true; }
}
