/*
 * Defines a block whose instances each carry a ConfigurationStationBlockEntity. When a server-side
 * player interacts with the block, that block entity opens as a menu screen. m_7246_ and m_6227_
 * both look up the block entity at the position and use it only if it is a MenuProvider.
 */
package com.talvevio.levelingrank.configurationstation.block;

import com.talvevio.levelingrank.configurationstation.block.entity.ConfigurationStationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class ConfigurationStationBlock extends BaseEntityBlock implements EntityBlock {

    public ConfigurationStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConfigurationStationBlockEntity(pos, state);
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // Returns null when the position holds no block entity, or one that is not a MenuProvider.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof MenuProvider) {
            return (MenuProvider) blockEntity;
        }
        return null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                    InteractionHand hand, BlockHitResult hitResult) {
        // Proceeds only when level.f_46443_ is false and the player is a ServerPlayer, because
        // NetworkHooks.openScreen takes a ServerPlayer; the position is passed along with the
        // screen.
        if (!level.f_46443_ && player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            BlockEntity blockEntity = level.m_7702_(pos);

            if (blockEntity instanceof MenuProvider) {
                // Open the GUI when player right-clicks the block
                NetworkHooks.openScreen(serverPlayer, (MenuProvider) blockEntity, pos);
            }
        }
        // The result depends only on level.f_46443_, so it is the same whether or not a screen
        // opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

}
