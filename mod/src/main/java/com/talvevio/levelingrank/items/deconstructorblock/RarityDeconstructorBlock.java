package com.talvevio.levelingrank.items.deconstructorblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Block that owns a RarityDeconstructorBlockEntity and opens its menu on use. The items sit in
 * each menu, so nothing is kept in the block.
 */
public class RarityDeconstructorBlock extends Block implements EntityBlock {

    public RarityDeconstructorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens only when f_46443_ is false, the entity at pos is a MenuProvider and the
        // player is a ServerPlayer.
        if (!level.f_46443_) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof MenuProvider menuProvider && player instanceof ServerPlayer) {
                ((ServerPlayer) player).m_5893_(menuProvider);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RarityDeconstructorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Server side only; the lambda checks the entity itself since it is handed out for any T.
        if (level.f_46443_) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof RarityDeconstructorBlockEntity deconstructor) {
                RarityDeconstructorBlockEntity.serverTick(lvl, pos, st, deconstructor);
            }
        };
    }
}
