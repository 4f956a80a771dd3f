/*
 * Draws the rarity infusion panel over a RarityInfusionMenu, with one button that passes 0 and the
 * menu's f_38840_ to f_91072_.m_105208_. On each frame, m_88315_ asks the menu for the current
 * rarity name, the cost held against the cost needed, and an optional status line, and places the
 * first two relative to the button. enchantButton is created in m_7856_ and read without a null
 * check in m_88315_, so m_7856_ has to run before the first draw.
 */
package com.talvevio.levelingrank.client.screentables;

import com.talvevio.levelingrank.items.raritytable.RarityInfusionMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class RarityInfusionScreen extends AbstractContainerScreen<RarityInfusionMenu> {
    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("levelingrank","textures/gui/rarity_infusion.png");
    private Button enchantButton;

    public RarityInfusionScreen(RarityInfusionMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 230;
        this.f_97727_ = 202;
        // m_280003_ uses these panel-relative positions: f_96539_ at 100, 6 and f_169604_ at 34,
        // 110.
        this.f_97728_ = 100;
        this.f_97729_ = 6;
        this.f_97730_ = 34;
        this.f_97731_ = 110;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        int baseBtnX = x + this.f_97726_ / 2 - 30;
        int baseBtnY = y + 72;
        // The button ends up at x+111, y+85: 115-30 across and 72 down, then 26 right and 13 down.
        int movedBtnX = baseBtnX + 26; // 右移 26px
        int movedBtnY = baseBtnY + 13; // 下移 13px
        enchantButton = Button.m_253074_(
                Component.m_237115_("button.levelingrank.rarity_enchant"),
                b -> {
                    // Pressing the button does nothing while f_96541_ or its f_91072_ is null.
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
                    }
                }
        ).m_252987_(movedBtnX, movedBtnY, 60, 20).m_253136_();
        this.m_142416_(enchantButton);
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, BG_TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        gfx.m_280218_(BG_TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
        this.m_280072_(gfx, mouseX, mouseY);

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Draw rarity name above the button
        int btnX = enchantButton.m_252754_();
        int btnY = enchantButton.m_252907_();
        // The rarity name is centred on the button's middle, x+141 if m_5711_ gives the 60 set in
        // m_7856_, and drawn at y+55, thirty pixels above the button's y+85.
        int buttonCenterX = btnX + enchantButton.m_5711_() / 2;

        Component rarity = this.f_97732_.getCurrentRarityNameOrDefault();
        int rarityY = y + 35 + 20;
        gfx.m_280653_(this.f_96547_, rarity, buttonCenterX, rarityY, 0xFFFFFF);

        // Draw cost text and icon above the button
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            int have = this.f_97732_.getCostHave(this.f_96541_.f_91074_);
            int need = this.f_97732_.getCostNeed();
            String costText = have + "/" + need;
            // Having exactly the needed amount counts as enough: 5/5 uses the first colour and 3/5
            // uses the second.
            int color = have >= need ? 0x00FF00 : 0xFF5555;

            int textY = btnY - 12; // Move text up
            int textX = btnX + 10; // Move text to the right
            // The icon goes 16 pixels left of the text and 5 pixels above it; for a button at
            // x+111, y+85, the text starts at x+121, y+73 and the icon at x+105, y+68.
            int iconX = textX - 16; // Icon left of the text
            int iconY = textY - 5; // Icon aligned with the text

            // A new stack of COST_ITEM is built on every frame, only to draw the icon.
            ItemStack costStack = new ItemStack(RarityInfusionMenu.COST_ITEM);
            gfx.m_280480_(costStack, iconX, iconY);
            gfx.m_280056_(this.f_96547_, costText, textX, textY, color, false);
        }

        // Draw ritual status line
        Component status = this.f_97732_.getRitualStatusLine();
        // A null status line draws nothing; otherwise it is centred on the panel at x+115, y+60.
        if (status != null) {
            gfx.m_280653_(this.f_96547_, status, x + this.f_97726_ / 2, y + 60, 0xFFFFFF);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        gfx.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }
}
