// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockGetter): not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

public interface BlockGetter {
    @Nullable BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
}
