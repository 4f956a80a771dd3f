/*
 * Draws the station's container screen on the client and turns its buttons into
 * ConfigurationStationActionPacket messages for the server. On init it reads the difficulty name
 * that the menu exposes from the client's block entity copy, then builds a three-button selector,
 * a Save button and an X button. The arrow buttons cycle selectedDifficulty locally, send
 * SET_DIFFICULTY at once and relabel the middle button. Save sends SAVE with the current name, and
 * X sends CLEAR with no name. Rendering draws the dimmed backdrop and the background texture, then
 * the slots and widgets through the superclass, then the tooltip.
 */
package com.talvevio.levelingrank.configurationstation.client.screen;

import com.talvevio.levelingrank.configurationstation.data.ConfigurationStationAction;
import com.talvevio.levelingrank.configurationstation.menu.ConfigurationStationMenu;
import com.talvevio.levelingrank.configurationstation.network.ConfigurationStationActionPacket;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ConfigurationStationScreen
        extends AbstractContainerScreen<ConfigurationStationMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation(
                    "levelingrank",
                    "textures/gui/configuration_station.png"
            );

    /**
     * Local choice; it starts at HARD, and m_7856_ overwrites it only when the block entity's name
     * resolves to a Difficulty.
     */
    private Difficulty selectedDifficulty = Difficulty.HARD;

    private Button difficultyPrevButton;
    private Button difficultyCurrentButton;
    private Button difficultyNextButton;
    private Button saveButton;
    private Button clearButton;

    public ConfigurationStationScreen(
            ConfigurationStationMenu menu,
            Inventory playerInventory,
            Component title
    ) {
        super(menu, playerInventory, title);

        // Width and height of the texture region drawn in m_7286_; they are also used to centre
        // the Save/X group.
        this.f_97726_ = 176;
        this.f_97727_ = 234;

        // Places the inventory label at 234 - 94 = 140, just above the player inventory rows,
        // which the menu starts at y 148.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Reads the name through the menu from the block entity; if byName returns null, the
        // current value is kept.
        Difficulty initialDifficulty =
                Difficulty.byName(this.f_97732_.getSelectedDifficultyName());

        if (initialDifficulty != null) {
            this.selectedDifficulty = initialDifficulty;
        }

        // x and y are the panel's top-left corner; the selector sits at y + 94, below the edit
        // grid whose last row starts at y 74, and its three buttons span x+18 to x+158 with
        // 2-pixel gaps.
        int x = this.f_97735_;
        int y = this.f_97736_;

        /*
         * Difficulty selector just below the configuration grid.
         */
        difficultyPrevButton = this.m_142416_(
                Button.m_253074_(
                        Component.m_237113_("<"),
                        button -> {
                            // Sent at once so the server block entity holds the choice even if
                            // Save is never pressed; updateButtons then refreshes the middle
                            // label.
                            selectedDifficulty = getPreviousDifficulty();
                            syncSelectedDifficulty();
                            updateButtons();
                        }
                )
                .m_252987_(x + 18, y + 94, 20, 20)
                .m_253136_()
        );

        // Display only: its empty handler makes clicks do nothing, and updateButtons replaces its
        // label.
        difficultyCurrentButton = this.m_142416_(
                Button.m_253074_(
                        getDifficultyButtonText(),
                        button -> {
                        }
                )
                .m_252987_(x + 40, y + 94, 96, 20)
                .m_253136_()
        );

        difficultyNextButton = this.m_142416_(
                Button.m_253074_(
                        Component.m_237113_(">"),
                        button -> {
                            // Same three steps as the previous-arrow handler, moving forward
                            // through the constants.
                            selectedDifficulty = getNextDifficulty();
                            syncSelectedDifficulty();
                            updateButtons();
                        }
                )
                .m_252987_(x + 138, y + 94, 20, 20)
                .m_253136_()
        );

        /*
         * Dead-center Save/X controls.
         */
        int saveButtonWidth = 80;
        int clearButtonWidth = 20;
        int spacing = 4;
        int totalWidth = saveButtonWidth + spacing + clearButtonWidth;
        // With widths 80 + 4 + 20 = 104 on a 176-wide panel, groupX is x + 36, so Save covers
        // x+36..x+116 and X starts at x+120.
        int groupX = x + ((this.f_97726_ - totalWidth) / 2);

        // Save sends the selected name along with the action, while X uses the two-argument packet
        // constructor and sends no name.
        saveButton = this.m_142416_(
                Button.m_253074_(
                        Component.m_237115_("screen.levelingrank.configuration_station.save"),
                        button -> ModNetworkHandler.sendToServer(
                                new ConfigurationStationActionPacket(
                                        this.f_97732_.getBlockPos(),
                                        ConfigurationStationAction.SAVE,
                                        selectedDifficulty.getName()
                                )
                        )
                )
                .m_252987_(groupX, y + 118, saveButtonWidth, 20)
                .m_253136_()
        );

        clearButton = this.m_142416_(
                Button.m_253074_(
                        Component.m_237113_("X"),
                        button -> ModNetworkHandler.sendToServer(
                                new ConfigurationStationActionPacket(
                                        this.f_97732_.getBlockPos(),
                                        ConfigurationStationAction.CLEAR
                                )
                        )
                )
                .m_252987_(groupX + saveButtonWidth + spacing, y + 118, clearButtonWidth, 20)
                .m_253136_()
        );

        updateButtons();
    }

    private void syncSelectedDifficulty() {
        ModNetworkHandler.sendToServer(
                new ConfigurationStationActionPacket(
                        this.f_97732_.getBlockPos(),
                        ConfigurationStationAction.SET_DIFFICULTY,
                        selectedDifficulty.getName()
                )
        );
    }

    private void updateButtons() {
        // Guards calls made before m_7856_ has created the middle button.
        if (this.difficultyCurrentButton != null) {
            this.difficultyCurrentButton.m_93666_(getDifficultyButtonText());
        }
    }

    private Difficulty getPreviousDifficulty() {
        Difficulty[] values = Difficulty.values();

        // Wraps around: with four constants, ordinal 0 goes to 3.
        int previousIndex = selectedDifficulty.ordinal() - 1;

        if (previousIndex < 0) {
            previousIndex = values.length - 1;
        }

        return values[previousIndex];
    }

    private Difficulty getNextDifficulty() {
        Difficulty[] values = Difficulty.values();

        // Mirrors getPreviousDifficulty: with four constants, ordinal 3 goes back to 0.
        int nextIndex = selectedDifficulty.ordinal() + 1;

        if (nextIndex >= values.length) {
            nextIndex = 0;
        }

        return values[nextIndex];
    }

    private Component getDifficultyButtonText() {
        return selectedDifficulty.getColoredName();
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws the title and inventory labels in dark grey 0x404040 with no shadow; the
        // constructor set the inventory label's y to 140.
        guiGraphics.m_280614_(
                this.f_96547_,
                this.f_96539_,
                this.f_97728_,
                this.f_97729_,
                0x404040,
                false
        );
        guiGraphics.m_280614_(
                this.f_96547_,
                this.f_169604_,
                this.f_97730_,
                this.f_97731_,
                0x404040,
                false
        );
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, TEXTURE);

        // Draws the texture from its top-left corner at the panel's size, so the image must be at
        // least 176 by 234.
        guiGraphics.m_280218_(
                TEXTURE,
                this.f_97735_,
                this.f_97736_,
                0,
                0,
                this.f_97726_,
                this.f_97727_
        );
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the dimmed backdrop comes first, then the superclass pass for the panel,
        // slots and widgets, and the hovered tooltip last so that nothing covers it.
        this.m_280273_(guiGraphics);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
