// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockBehaviour): not the game's code.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {}

    /** A player's right click on the block (reached through BlockState.use). */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The level calls this (through BlockState.onRemove) when the block at pos is replaced or broken, before its block entity goes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {}

    @Nullable
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public boolean m_7923_(BlockState state) { return false; }

    public boolean m_180643_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    /** Block settings: kept by nothing, the stand-in has no physics, light, sound or map. */
    public static class Properties {
        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { return this; }

        public Properties m_60913_(float destroyTime, float explosionResistance) { return this; }

        public Properties m_60978_(float strength) { return this; }

        public Properties m_60918_(SoundType soundType) { return this; }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) { return this; }

        public Properties m_60955_() { return this; }

        public Properties m_60999_() { return this; }
    }
}
