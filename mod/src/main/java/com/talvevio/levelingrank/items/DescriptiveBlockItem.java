/*
 * Stores a translation key with a block item and appends one component built from that key to the
 * list passed into m_7373_, after the inherited entries.
 */
package com.talvevio.levelingrank.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Block item that adds one gray tooltip line, translated from the key it is given.
 */
public class DescriptiveBlockItem extends BlockItem {

    /**
     * Fixed at construction and never changed; the component is rebuilt from it on each call.
     */
    private final String tooltipKey;

    public DescriptiveBlockItem(Block block, Properties properties, String tooltipKey) {
        super(block, properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Calling super first places the added line after whatever the parent class contributes.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY));
    }
}
