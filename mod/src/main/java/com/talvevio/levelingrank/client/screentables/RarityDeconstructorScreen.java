/*
 * Shows the rarity deconstructor panel as a 176 by 166 textured background with two labels. It
 * adds a warning when the stack in menu slot 0 carries either player-crafted flag. isCraftedItem
 * only decides whether that warning text is drawn, and this screen blocks nothing itself.
 */
package com.talvevio.levelingrank.client.screentables;

import com.talvevio.levelingrank.items.deconstructorblock.RarityDeconstructorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class RarityDeconstructorScreen extends AbstractContainerScreen<RarityDeconstructorMenu> {
    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("levelingrank", "textures/gui/rarity_deconstructor.png");
    private static final Component NO_CRAFTED_MSG = Component.m_237115_("message.levelingrank.no_crafted_items");

    public RarityDeconstructorScreen(RarityDeconstructorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTicks, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        gfx.m_280218_(BG_TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
        this.m_280072_(gfx, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel, without adding x or y; the lower label
        // sits at 166 - 96 + 2 = 72.
        gfx.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);
        gfx.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97727_ - 96 + 2, 0x404040, false);
        ItemStack inputStack = this.f_97732_.m_38853_(0).m_7993_();
        if (!inputStack.m_41619_() && isCraftedItem(inputStack)) {
            // The warning is centred at half the panel width, 88, at y 54 in the same
            // panel-relative space.
            int centerX = this.f_97726_ / 2;
            int msgY = 54; // 提示位置，略低于槽位
            int color = 0xFF5555; // 醒目的红色
            gfx.m_280653_(this.f_96547_, NO_CRAFTED_MSG, centerX, msgY, color);
        }
    }

    private boolean isCraftedItem(ItemStack stack) {
        // Empty stacks and stacks without a tag are never treated as crafted; either of the two
        // boolean keys set to true is enough.
        if (stack.m_41619_() || !stack.m_41782_()) return false;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        if (tag.m_128471_("PlayerCrafted")) return true;
        if (tag.m_128471_("RangedPlayerCrafted")) return true;
        return false;
    }
}
