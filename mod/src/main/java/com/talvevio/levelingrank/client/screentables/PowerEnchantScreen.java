/*
 * Draws the client side of the power enchant table over a PowerEnchantMenu and adds one button
 * that asks for the enchant. Pressing the button passes 0 and the menu's f_38840_ to
 * f_91072_.m_105208_. On every frame in which the menu reports an item, the background pass shows
 * the fusion fragment cost beside the button, and m_88315_ writes the tier, bonus and success
 * lines, all read from the menu's getters.
 */
package com.talvevio.levelingrank.client.screentables;

import com.talvevio.levelingrank.items.ModItems;
import com.talvevio.levelingrank.items.powerenchant.PowerEnchantMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PowerEnchantScreen extends AbstractContainerScreen<PowerEnchantMenu> {
    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("levelingrank", "textures/gui/power_enchant_table.png");
    private Button powerEnchantButton;

    public PowerEnchantScreen(PowerEnchantMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // The values 230 and 202 feed the centring used by each method below to find the panel
        // origin x, y.
        this.f_97726_ = 230;
        this.f_97727_ = 202;
        // These four values are the positions m_280003_ passes for its two labels: f_96539_ at 85,
        // 6 and f_169604_ at 34, 110.
        this.f_97728_ = 85;
        this.f_97729_ = 6;
        this.f_97730_ = 34;
        this.f_97731_ = 110;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The button lands at x+125, y+85: the base is 115-30 across and 72 down, then it is
        // shifted by 40 and 13.
        int baseBtnX = x + this.f_97726_ / 2 - 30;
        int baseBtnY = y + 72;
        int movedBtnX = baseBtnX + 40; // 右移 40px
        int movedBtnY = baseBtnY + 13; // 下移 13px
        powerEnchantButton = Button.m_253074_(
                Component.m_237115_("button.levelingrank.power_enchant"),
                b -> {
                    // The press does nothing while f_96541_ or its f_91072_ is null.
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
                    }
                }
        ).m_252987_(movedBtnX, movedBtnY, 60, 20).m_253136_();
        this.m_142416_(powerEnchantButton);
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, BG_TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        gfx.m_280218_(BG_TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        // The cost is drawn only while the menu has an item, and it is also skipped if
        // powerEnchantButton has not been created yet.
        if (powerEnchantButton != null && this.f_97732_.hasItem()) {
            ItemStack costIcon = new ItemStack(ModItems.FUSION_FRAGMENT.get());
            powerEnchantButton.m_252754_();
            int btnY = powerEnchantButton.m_252907_();
            int btnCenterY = btnY + powerEnchantButton.m_93694_() / 2;
            int offsetRight = 24;
            // The icon sits at x+95, left of the button's x+125; if m_252907_ gives y+85 and
            // m_93694_ gives 20, then btnCenterY is y+95 and the icon top is y+87, centred on the
            // button.
            int iconX = x + 55 + 16 + offsetRight;
            int iconY = btnCenterY - 8;
            gfx.m_280480_(costIcon, iconX, iconY);
            gfx.m_280302_(this.f_96547_, costIcon, iconX, iconY, "");
            int cost = this.f_97732_.getCostForCurrent();
            String costText = String.valueOf(cost);
            int textX = iconX + 18;
            // 9 / 2 is integer division giving 4, so the cost number starts 4 pixels above the
            // button's middle and 18 pixels right of the icon.
            int textY = btnCenterY - 9 / 2; // 9 为字体行高
            gfx.m_280056_(this.f_96547_, costText, textX, textY, 0xFFFFFF, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
        this.m_280072_(gfx, mouseX, mouseY);
        // All stat lines are skipped when the menu holds no item.
        if (!this.f_97732_.hasItem()) return;
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        int tier = this.f_97732_.getCurrentTier();
        double curPct = this.f_97732_.getCurrentBonusPct() * 100.0;
        double nextPct = this.f_97732_.getNextBonusPct() * 100.0;
        double success = this.f_97732_.getSuccessChanceForCurrent() * 100.0;
        // A tier of 0 or lower always shows 0 percent as the current bonus, whatever
        // getCurrentBonusPct returns.
        double shownCurPct = tier <= 0 ? 0.0 : curPct;
        boolean isArmor = this.f_97732_.isArmorItem();
        String line1;
        String line2;
        // Armor lines carry only the tier, while weapon lines carry the tier plus a rounded
        // percent; from tier 10 up, both kinds show the max line in place of a next tier.
        if (isArmor) {
            line1 = Component.m_237110_("screen.levelingrank.power_line_current_armor", tier).getString();
            if (tier >= 10) {
                line2 = Component.m_237115_("screen.levelingrank.power_line_max").getString();
            } else {
                line2 = Component.m_237110_("screen.levelingrank.power_line_next_armor", tier + 1).getString();
            }
        } else {
            String line1Key = "screen.levelingrank.power_line_current_weapon";
            String line2Key = "screen.levelingrank.power_line_next_weapon";
            // Fractions are scaled by 100 and then rounded half up, so 0.125 shows as 13 percent.
            line1 = Component.m_237110_(line1Key, tier, (int)Math.round(shownCurPct)).getString();
            if (tier >= 10) {
                line2 = Component.m_237115_("screen.levelingrank.power_line_max").getString();
            } else {
                line2 = Component.m_237110_(line2Key, tier + 1, (int)Math.round(nextPct)).getString();
            }
        }
        String chanceLine = Component.m_237110_("screen.levelingrank.power_success", (int)Math.round(success)).getString();
        // Unlike in m_280003_, these positions add the panel origin: the lines go at x+122, y+28
        // and y+48, and the chance is centred on x+156 at y+70.
        int textX = x + 122;
        gfx.m_280056_(this.f_96547_, line1, textX, y + 28, 0xFFFFFF, false);
        gfx.m_280056_(this.f_96547_, line2, textX, y + 48, 0x80FF80, false);
        int centerX = x + 156;
        gfx.m_280137_(this.f_96547_, chanceLine, centerX, y + 70, 0xFFFF00);
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        gfx.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }
}
