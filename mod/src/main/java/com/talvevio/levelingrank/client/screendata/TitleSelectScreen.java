/*
 * Builds a 200 by 200 panel that lists the level titles the player has reached and lets a left
 * click pick one. m_7856_ reads the player's level from LEVEL_CAPABILITY, filters ALL_TITLES into
 * unlockedTitles, and fills a TitleList with one Entry per match. A left click on an Entry calls
 * back into the outer selectTitle, which sends the resolved title text through ModNetworkHandler
 * and then returns to the stored parent screen through m_7379_. leftPos and topPos are set in
 * m_7856_ and reused by m_88315_, so m_7856_ must run before the first draw.
 */
package com.talvevio.levelingrank.client.screendata;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.network.ModNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * 自定义称号选择界面。
 * - 根据当前等级动态列出可选择的称号
 * - 玩家点击列表项后，通过 ModNetworkHandler.sendSetCustomTitle 发送选中的称号，并返回上一个界面。
 */
public class TitleSelectScreen extends Screen {
    /**
     * The player whose capability decides which titles are offered; it is read in m_7856_, not
     * when the screen is constructed.
     */
    private final Player player;
    /**
     * Screen handed to m_91152_ by m_7379_, whether the player leaves through a selection or
     * through the back button.
     */
    private final Screen parent;

    /**
     * Top-left corner of the panel, computed in m_7856_ and shared with m_88315_ so that the list,
     * the button and the background line up.
     */
    private int leftPos;
    private int topPos;

    /**
     * Titles that passed the level filter in the latest m_7856_ call; it is cleared first there,
     * so a repeated call does not duplicate entries.
     */
    private final List<TitleOption> unlockedTitles = new ArrayList<>();

    private TitleList titleList;

    /**
     * Candidate titles in ascending minLevel order; the last threshold is read from
     * LevelingRankConfig.getMaxLevel() once, when the class is initialised, and a later config
     * change does not move it.
     */
    private static final TitleOption[] ALL_TITLES = new TitleOption[] {
            new TitleOption("rank.levelingrank.novice", 1),
            new TitleOption("rank.levelingrank.explorer", 10),
            new TitleOption("rank.levelingrank.guardian", 20),
            new TitleOption("rank.levelingrank.master", 30),
            new TitleOption("rank.levelingrank.walker", 40),
            new TitleOption("rank.levelingrank.forger", 50),
            new TitleOption("rank.levelingrank.lord", 60),
            new TitleOption("rank.levelingrank.unstoppable", 70),
            new TitleOption("rank.levelingrank.legend", 80),
            new TitleOption("rank.levelingrank.immortal", LevelingRankConfig.getMaxLevel())
    };

    public TitleSelectScreen(Player player) {
        // Captures Minecraft's f_91080_ at construction time as the screen to go back to.
        this(player, Minecraft.m_91087_().f_91080_);
    }

    public TitleSelectScreen(Player player, Screen parent) {
        super(Component.m_237115_("screen.levelingrank.title_select"));
        this.player = player;
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int guiWidth = 200;
        int guiHeight = 200;
        this.leftPos = (this.f_96543_ - guiWidth) / 2;
        this.topPos = (this.f_96544_ - guiHeight) / 2;

        // Falls back to level 1 when the player has no level capability, so only entries with a
        // threshold of 1 or less can pass the filter.
        int playerLevel = this.player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
        int maxLevel = LevelingRankConfig.getMaxLevel();

        unlockedTitles.clear();
        for (TitleOption opt : ALL_TITLES) {
            // A title is kept when the player has reached its threshold and that threshold does
            // not exceed the current configured maximum; for example, level 25 with a maximum of
            // at least 20 keeps novice, explorer and guardian.
            if (playerLevel >= opt.minLevel && opt.minLevel <= maxLevel) {
                unlockedTitles.add(opt);
            }
        }

        int listLeft = this.leftPos + 10;
        int listTop = this.topPos + 32;
        // The list spans topPos+32 to topPos+174, which is 142 pixels and fits seven full 20-pixel
        // rows, and it leaves a 26-pixel strip at the bottom for the back button.
        int listBottom = this.topPos + guiHeight - 26;
        // A width of 180 with listLeft at leftPos+10 leaves a 10-pixel margin on each side of the
        // 200-pixel panel.
        int listWidth = guiWidth - 20;
        int itemHeight = 20;

        this.titleList = new TitleList(Minecraft.m_91087_(), listWidth, listBottom - listTop, listTop, listBottom, itemHeight);
        this.titleList.m_93507_(listLeft);
        for (TitleOption opt : unlockedTitles) {
            this.titleList.addTitle(opt);
        }
        this.m_142416_(this.titleList);

        // The back button sits at leftPos+140, topPos+178 and is 56 by 18, inside the strip below
        // the list; it does the same as m_7379_.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), b -> this.m_7379_())
                .m_252987_(this.leftPos + guiWidth - 60, this.topPos + guiHeight - 22, 56, 18)
                .m_253136_());
    }

    private void selectTitle(TitleOption opt) {
        // Sends the translated text of the title, resolved in the client's current language,
        // rather than its translation key.
        String titleText = opt.getDisplayName().getString();
        ModNetworkHandler.sendSetCustomTitle(titleText, true);
        // Leaves the screen right after sending, so one click sends one request.
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gui);
        int guiWidth = 200;
        int guiHeight = 200;
        int right = this.leftPos + guiWidth;
        int bottom = this.topPos + guiHeight;
        gui.m_280509_(this.leftPos, this.topPos, right, bottom, 0xAA000000);

        Font font = Minecraft.m_91087_().f_91062_;
        String title = Component.m_237115_("screen.levelingrank.title_select").getString();
        int tw = font.m_92895_(title);
        // Centres the heading: with a text width of 80 it starts at leftPos+60, ten pixels below
        // topPos.
        gui.m_280056_(font, title, this.leftPos + (guiWidth - tw) / 2, this.topPos + 10, 0xFFFFFF, true);

        // Called last so that the list and the button registered in m_7856_ are drawn over the
        // background fill and the heading.
        super.m_88315_(gui, mouseX, mouseY, partialTicks);
    }

    /**
     * Pairs a translation key with the lowest level at which that title is offered.
     */
    private static class TitleOption {
        final String key;
        final int minLevel;
        TitleOption(String key, int minLevel) {
            this.key = key;
            this.minLevel = minLevel;
        }
        /**
         * Builds a new translatable component on each call, so the text follows the language in
         * effect when it is read.
         */
        Component getDisplayName() {
            return Component.m_237115_(key);
        }
    }

    /**
     * Entry is an inner class of this inner class, which gives a row's click handler direct access
     * to selectTitle on the enclosing screen.
     */
    class TitleList extends ObjectSelectionList<TitleList.Entry> {
        TitleList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, bottom, itemHeight);
        }

        @Override
        public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
            // Only m_239227_ and m_7154_ run here; the inherited m_88315_ is not called.
            this.m_239227_(gui, mouseX, mouseY, partialTicks);
            this.m_7154_(gui, mouseX, mouseY);
        }

        public void addTitle(TitleOption option) {
            this.m_7085_(new Entry(option));
        }

        @Override protected int m_5756_() { return this.getLeft() + this.f_93388_ - 6; }
        @Override public int m_5759_() { return this.f_93388_ - 4; }
        /**
         * Overridden with an empty body, so this hook draws nothing.
         */
        @Override protected void m_7733_(GuiGraphics gui) {}

        public class Entry extends ObjectSelectionList.Entry<Entry> {
            private final TitleOption option;
            Entry(TitleOption option) {
                this.option = option;
            }

            @Override
            public void m_6311_(GuiGraphics gui, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                Font font = Minecraft.m_91087_().f_91062_;
                Component txt = this.option.getDisplayName();
                int color = hovered ? 0xFFFFA0 : 0xFFFFFF;
                // The text is placed (height - 8) / 2 below the row top, so a row height of 20
                // starts it 6 pixels down; a hovered row uses the first colour.
                gui.m_280614_(font, txt, left + 4, top + (height - 8) / 2, color, false);
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Only button 0 selects the title and reports the click as handled; any other
                // button returns false.
                if (button == 0) {
                    selectTitle(this.option);
                    return true;
                }
                return false;
            }

            @Override
            public Component m_142172_() {
                // Returns the same translated title that the row draws.
                return this.option.getDisplayName();
            }
        }
    }
}
