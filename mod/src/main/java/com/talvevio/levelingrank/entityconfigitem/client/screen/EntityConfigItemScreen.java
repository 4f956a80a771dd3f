/*
 * Client screen for editing a held entity-config item. It reads the stack's difficulty and boss
 * flag once when built, then lets the player step the difficulty with "<" and ">" and toggle the
 * boss flag. Pressing Save sends both values, with the menu's hand, in an
 * EntityConfigItemSavePacket and closes the screen. Until then the changes live only in this
 * screen's fields, so closing any other way sends nothing. The panel is two filled rectangles with
 * centered text, and the player inventory label is pushed off screen.
 */
package com.talvevio.levelingrank.entityconfigitem.client.screen;

import com.talvevio.levelingrank.entityconfigitem.menu.EntityConfigItemMenu;
import com.talvevio.levelingrank.entityconfigitem.network.EntityConfigItemSavePacket;
import com.talvevio.levelingrank.entityconfigitem.service.EntityConfigItemService;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.network.ModNetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class EntityConfigItemScreen extends AbstractContainerScreen<EntityConfigItemMenu> {

    private Difficulty difficulty;
    private boolean boss;
    private Button bossButton;

    public EntityConfigItemScreen(EntityConfigItemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        this.f_97726_ = 176;
        this.f_97727_ = 110;

        // Read here rather than in m_7856_, so unsaved choices survive when the widgets are
        // rebuilt.
        ItemStack stack = menu.getStack();
        this.difficulty = EntityConfigItemService.getDifficulty(stack);
        this.boss = EntityConfigItemService.isBoss(stack);

        this.f_97728_ = 0;
        this.f_97729_ = 10;

        this.f_97730_ = 0;
        this.f_97731_ = 10000; // hides player inventory text
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Buttons are placed from the panel's left edge and width: with a width of 176, centerX is
        // the left edge plus 88, and "<" starts 60 to the left of that.
        int centerX = f_97735_ + f_97726_ / 2;

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("<"), btn -> {
                            // Clamped at 0, so pressing "<" on the first difficulty leaves it
                            // unchanged.
                            int next = Math.max(0, difficulty.getId() - 1);
                            this.difficulty = Difficulty.byId(next);
                        })
                        .m_252987_(centerX - 60, f_97736_ + 32, 20, 20)
                        .m_253136_()
        );

        this.m_142416_(
                Button.m_253074_(Component.m_237113_(">"), btn -> {
                            // Clamped at the last index of Difficulty.values(); with five values,
                            // for example, the id stops at 4.
                            int next = Math.min(Difficulty.values().length - 1, difficulty.getId() + 1);
                            this.difficulty = Difficulty.byId(next);
                        })
                        .m_252987_(centerX + 40, f_97736_ + 32, 20, 20)
                        .m_253136_()
        );

        this.bossButton = this.m_142416_(
                Button.m_253074_(getBossText(), btn -> {
                            this.boss = !this.boss;
                            // The label is rebuilt from the flipped flag so that it shows the new
                            // state.
                            btn.m_93666_(getBossText());
                        })
                        .m_252987_(centerX - 40, f_97736_ + 60, 80, 20)
                        .m_253136_()
        );

        this.m_142416_(
                Button.m_253074_(Component.m_237115_("gui.levelingrank.entity_config_editor.save"), btn -> {
                            // The difficulty goes to the server as its numeric id, not its name.
                            ModNetworkHandler.sendToServer(
                                    new EntityConfigItemSavePacket(
                                            this.f_97732_.getHand(),
                                            this.difficulty.getId(),
                                            this.boss
                                    )
                            );
                            this.m_7379_();
                        })
                        .m_252987_(centerX - 40, f_97736_ + 82, 80, 20)
                        .m_253136_()
        );
    }

    private Component getBossText() {
        // "ON" and "OFF" are literal text passed as the argument of the translated line and are
        // not translated themselves.
        return Component.m_237110_("gui.levelingrank.entity_config_editor.boss", boss ? "ON" : "OFF");
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The outer rectangle is translucent dark; the second is opaque and inset 4 pixels on
        // every side, which leaves a border.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xCC101010);
        graphics.m_280509_(f_97735_ + 4, f_97736_ + 4, f_97735_ + f_97726_ - 4, f_97736_ + f_97727_ - 4, 0xFF202020);
    }

    /**
     * Positions here are relative to the panel's top-left corner, so f_97726_ / 2 centers the text
     * in it; the difficulty name is drawn in that difficulty's own color.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title
        graphics.m_280653_(f_96547_, this.f_96539_, f_97726_ / 2, 10, 0xFFFFFF);

        // Difficulty text
        graphics.m_280653_(
                f_96547_,
                Component.m_237115_("gui.levelingrank.entity_config_editor.difficulty"),
                f_97726_ / 2,
                22,
                0xAAAAAA
        );

        // Difficulty name
        graphics.m_280653_(
                f_96547_,
                difficulty.getColoredName(),
                f_97726_ / 2,
                38,
                difficulty.getHexColor()
        );
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This call runs before super, so its output lies beneath the panel and widgets; the call
        // after super is drawn last, on top of everything.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
