/*
 * Draws the ItemStack in slot 0 of a PowerEnchantBlockEntity through the game's ItemRenderer in
 * the FIXED display context. Before drawing, it offsets and scales the pose stack and turns it by
 * an angle that the block entity supplies. The renderer keeps no state of its own, and nothing is
 * drawn when stack.m_41619_() returns true.
 */
package com.talvevio.levelingrank.client.render;

import com.talvevio.levelingrank.items.powerenchant.PowerEnchantBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PowerEnchantBER implements BlockEntityRenderer<PowerEnchantBlockEntity> {

    public PowerEnchantBER(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(PowerEnchantBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack stack = be.getItem(0);
        if (stack.m_41619_()) return;

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();

        poseStack.m_85836_();
        // These offsets and the 0.5f factor below are the same as in RarityInfusionBER, so
        // changing them in only one renderer places the two blocks' items differently.
        poseStack.m_252880_(0.5f, 1.39f, 0.5f);

        poseStack.m_85841_(0.5f, 0.5f, 0.5f);

        // The angle comes from be.getRenderingRotation(), so any spin comes from the block entity;
        // partialTick is never read here.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(be.getRenderingRotation()));

        itemRenderer.m_269128_(
                stack,
                ItemDisplayContext.FIXED,
                getLightLevel(be.m_58904_(), be.m_58899_()),
                OverlayTexture.f_118083_,
                poseStack,
                buffer,
                be.m_58904_(),
                1
        );

        poseStack.m_85849_();

    }

    // Always full brightness, regardless of position
    private int getLightLevel(Level level, BlockPos pos) {

        return 0xF000F0;
    }

}
