/*
 * Draws a fixed 256x256 player profile panel and lets the player browse and claim level rewards
 * from it. Each render pass draws the background, then a header with the name, rank or custom
 * title and an XP bar, then a strip of per-level info icons with hover tooltips, then a paged
 * strip of reward slots with prev/next arrows; the base screen draws the title-selection button
 * last. Left clicks go first to the reward slots, then to the arrows. Both click handlers
 * recompute the slot geometry that the renderers use from leftPos, topPos and REW_PER_PAGE, so the
 * layout numbers must change together in every place. rewardPage is the state shared between
 * rendering and click handling.
 */
package com.talvevio.levelingrank.client.screendata;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.handler.LevelRewardHandler;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.util.WeaponRarityUtil;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Screen holding the player it was opened for; the header reads that player's level data, while
 * reward rendering and claiming read the current client player instead.
 */
public class LevelingRankInventoryScreen extends Screen {
    private static final ResourceLocation BACKGROUND_TEXTURE =
            new ResourceLocation("levelingrank", "textures/gui/player_profile.png");

    /**
     * Slots per page for both strips; page p covers levels p*10+1 through p*10+10, so page 2
     * starts at level 21.
     */
    private static final int REW_PER_PAGE = 10;
    private final Player player;
    private int leftPos;
    private int topPos;
    /**
     * Zero-based page index, changed only by the arrow clicks, kept at 0 or above and moved
     * forward only while LevelRewardHandler.hasNextPage allows it.
     */
    private int rewardPage = 0;
    /**
     * Kept across re-layouts so the same button is reused; its position is overwritten every frame
     * by renderXpHeader.
     */
    private Button openTitlesButton;
    public LevelingRankInventoryScreen(Player player) {
        super(Component.m_237115_("screen.levelingrank.player_profile"));
        this.player = player;
    }

    /**
     * Centres the 256x256 panel horizontally and places it 36 pixels below vertical centre; on a
     * 427x240 window leftPos is (427-256)/2 = 85 and topPos is (240-256)/2 + 36 = 28.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int guiWidth = 256;
        int guiHeight = 256;
        this.leftPos = (this.f_96543_ - guiWidth) / 2;
        this.topPos = (this.f_96544_ - guiHeight) / 2 + 36;

        // Only the first layout builds the button; later layouts add the same instance again
        // rather than creating a second one.
        if (this.openTitlesButton == null) {
            // The "T" button swaps this screen for the title picker for the same player; the
            // bounds given here are used only until the first frame moves it beside the title.
            this.openTitlesButton = Button.m_253074_(
                            Component.m_237113_("T"),
                            b -> Minecraft.m_91087_().m_91152_(new TitleSelectScreen(this.player)))
                    .m_252987_(leftPos + 230, topPos + 8, 16, 16)
                    .m_253136_();
        }
        this.m_142416_(openTitlesButton);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    public int getLeftPos() {
        return this.leftPos;
    }

    public int getTopPos() {
        return this.topPos;
    }

    /**
     * Background first so everything else sits on it, and the base call last so the title button
     * is drawn over the panel.
     */
    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        renderMainFrame(gui);
        renderXpHeader(gui);

        renderLevelInfoLine(gui, mouseX, mouseY);
        renderRewards(gui, mouseX, mouseY, partialTick);

        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    private void renderMainFrame(GuiGraphics gui) {
        gui.m_280218_(BACKGROUND_TEXTURE, this.leftPos, this.topPos, 0, 0, 256, 256);
    }

    private void renderXpHeader(GuiGraphics gui) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        Font font = mc.f_91062_;

        int maxLevel = LevelingRankConfig.getMaxLevel();

        // Each lookup falls back on its own when level data is absent: level 1, 0 XP and 1 needed,
        // which gives an empty bar rather than a division by zero.
        int level = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getLevel()).orElse(1);

        int xp = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getXP()).orElse(0);

        int xpNeeded = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getXPForNextLevel()).orElse(1);

        // At or above the configured max level the bar is forced full and gold, and the right
        // label reads MAX.
        boolean isMax = level >= maxLevel;
        int nextLevel = isMax ? level : level + 1;
        // The ratio is computed in double and capped at 1; 30 of 120 XP gives 0.25, and 150 of 120
        // still gives 1.0.
        double percent = isMax ? 1.0 : Math.min((double) xp / xpNeeded, 1.0);

        String playerName = player.m_7755_().getString();
        String baseRankName = getRankForLevel(level);

        // A custom title replaces the level-based rank only when it is enabled and non-empty;
        // otherwise the rank from getRankForLevel is shown.
        String effectiveRankName = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> {
                    if (d.isCustomTitleEnabled() && !d.getCustomTitle().isEmpty()) {
                        return d.getCustomTitle();
                    }
                    return baseRankName;
                })
                .orElse(baseRankName);

        String titleText = playerName + " - " + effectiveRankName;
        int titleWidth = font.m_92895_(titleText);
        // Centred in the 256-wide panel; a 100-pixel title starts at leftPos + 78.
        int titleX = this.leftPos + (256 - titleWidth) / 2;
        int titleY = this.topPos + 10;

        gui.m_280056_(font, titleText, titleX, titleY, 0xFFFFFF, true);

        // Moving the button every frame keeps it 4 pixels right of the centred title whatever the
        // title's width, and 2 pixels higher to line up with the text.
        if (this.openTitlesButton != null) {
            int btnX = titleX + titleWidth + 4;
            int btnY = titleY - 2;

            // zaktualizuj pozycję przycisku tuż za tytułem
            this.openTitlesButton.m_252865_(btnX);
            this.openTitlesButton.m_253211_(btnY);
        }

        int barWidth = 200;
        int barHeight = 12;
        // The 200-wide bar is centred in the panel, so barX = leftPos + 28 and barY = topPos + 48.
        int barX = this.leftPos + (256 - barWidth) / 2;
        int barY = this.topPos + 48;

        // Dark fill first, then four 1-pixel black strips just outside the bar form its border.
        gui.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF202020);
        gui.m_280509_(barX - 1, barY - 1, barX + barWidth + 1, barY, 0xFF000000);
        gui.m_280509_(barX - 1, barY + barHeight, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);
        gui.m_280509_(barX - 1, barY, barX, barY + barHeight, 0xFF000000);
        gui.m_280509_(barX + barWidth, barY, barX + barWidth + 1, barY + barHeight, 0xFF000000);

        // With percent 0.25 filledWidth is 50, so the fill spans barX+1 to barX+49 inside the
        // border; Math.max keeps the right edge from falling left of the start when filledWidth is
        // 0 or 1, which leaves the fill empty.
        int filledWidth = (int) (barWidth * percent);
        int xpColor = isMax ? 0xFFFFD700 : 0xFF5AB5FF; // złoto vs błękit
        gui.m_280509_(barX + 1, barY + 1, Math.max(barX + 1, barX + filledWidth - 1), barY + barHeight - 1, xpColor);

        // The max-level message gets only the current XP; the normal one gets current and required
        // XP as format arguments.
        String xpText = isMax
                ? Component.m_237110_(
                "tooltip.levelingrank.player_xp_max",
                xp
        ).getString()
                : Component.m_237110_(
                "tooltip.levelingrank.player_xp",
                xp,
                xpNeeded
        ).getString();
        int xpTextWidth = font.m_92895_(xpText);
        int xpTextX = this.leftPos + (256 - xpTextWidth) / 2;
        // Centres one text line vertically in the 12-pixel bar, nudged down 1 pixel.
        int xpTextY = barY + (barHeight - font.f_92710_) / 2 + 1;
        gui.m_280056_(font, xpText, xpTextX, xpTextY, 0xFFCCCCCC, true);

        String leftLv = "Lv " + level;
        String rightLv = isMax ? "MAX" : "Lv " + nextLevel;

        // Both level labels are drawn at 80 percent size just above the two ends of the bar.
        float scale = 0.8f;

        PoseStack pose = gui.m_280168_();

        // Push, translate, then scale, so the text is drawn at 0,0 in scaled space and its anchor
        // stays at the translated point; the pop restores the stack for later drawing.
        pose.m_85836_();
        int rawWidth = font.m_92895_(leftLv);
        int scaledWidth = (int) (rawWidth * scale);
        int baseX = barX;
        int baseY = barY - font.f_92710_ - 4;
        pose.m_252880_(baseX, baseY, 0.0f);
        pose.m_85841_(scale, scale, 1.0f);
        gui.m_280056_(font, leftLv, 0, 0, 0xFFEFEFEF, false);
        pose.m_85849_();

        pose = gui.m_280168_();
        pose.m_85836_();
        int rawWidth2 = font.m_92895_(rightLv);
        int scaledWidth2 = (int) (rawWidth2 * scale);
        // Right-aligns by the scaled width: a 30-pixel label becomes 24 wide and starts at barX +
        // 176.
        int baseX2 = barX + barWidth - scaledWidth2;
        int baseY2 = barY - font.f_92710_ - 4;
        pose.m_252880_(baseX2, baseY2, 0.0f);
        pose.m_85841_(scale, scale, 1.0f);
        gui.m_280056_(font, rightLv, 0, 0, 0xFFEFEFEF, false);
        pose.m_85849_();
    }

    /**
     * Client-side view of claim state; a missing player or missing level data counts as not
     * claimed.
     */
    private static boolean isRewardClaimedClient(Player p, int level) {
        if (p == null) return false;
        return p.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.hasClaimedRewardLevel(level))
                .orElse(false);
    }

    /**
     * Draws one info icon per level of the current page above the reward strip and stops at the
     * configured max level, so the last page may show fewer icons; hovering an icon shows that
     * level's tooltip.
     */
    private void renderLevelInfoLine(GuiGraphics gui, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        Font font = mc.f_91062_;

        int slotSize = 18;
        int totalSlots = REW_PER_PAGE;
        int spacing = 4;
        // 10 slots of 18 pixels with 9 gaps of 4 give a 216-pixel strip, so lineX = leftPos + 20
        // and slot i starts at lineX + 22*i.
        int lineWidth = totalSlots * slotSize + (totalSlots - 1) * spacing;
        int rewardTitleY = this.topPos + 80;
        int rewardLineY = rewardTitleY + 14;
        int lineX = this.leftPos + (256 - lineWidth) / 2;
        // Works out to rewardLineY + 1, that is topPos + 95, above the reward slots at topPos +
        // 119.
        int infoLineY = rewardLineY - (slotSize + 6) + 18 + 7;

        int maxLevel = LevelingRankConfig.getMaxLevel();
        // rewardPage 1 gives levels 11 to 20.
        int baseLevel = rewardPage * REW_PER_PAGE + 1;

        ItemStack infoIcon = new ItemStack(Items.f_42517_);

        for (int i = 0; i < totalSlots; i++) {
            int level = baseLevel + i;
            if (level > maxLevel) {
                break;
            }

            int x = lineX + i * (slotSize + spacing);
            int y = infoLineY;

            gui.m_280509_(x, y, x + slotSize, y + slotSize, 0x80202020);
            gui.m_280509_(x, y, x + slotSize, y + 1, 0xFF000000);
            gui.m_280509_(x, y + slotSize - 1, x + slotSize, y + slotSize, 0xFF000000);
            gui.m_280509_(x, y, x + 1, y + slotSize, 0xFF000000);
            gui.m_280509_(x + slotSize - 1, y, x + slotSize, y + slotSize, 0xFF000000);

            gui.m_280480_(infoIcon, x + 1, y + 1);

            // Bounds are inclusive, as in the click tests.
            if (mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize) {
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.m_237110_("tooltip.levelingrank.level_info_header", level));
                tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237115_("tooltip.levelingrank.level_info_attributes_header"));
                tooltip.add(Component.m_237110_("tooltip.levelingrank.level_info_armor", 40));
                tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237115_("tooltip.levelingrank.level_info_rarity_header"));
                tooltip.add(Component.m_237119_());

                // Only the last three entries of the level's rarity pool are listed, in pool
                // order; a pool of 5 lists indices 2 to 4, and a pool of 2 lists both.
                List<WeaponRarityUtil.RarityData> pool = WeaponRarityUtil.getAvailableRarities(level);
                int n = Math.min(3, pool.size());

                for (int k = pool.size() - n; k < pool.size(); k++) {
                    var r = pool.get(k);

                    // Each rarity line is its translated name coloured with the entry's own colour
                    // value.
                    tooltip.add(
                            Component.m_237115_(r.rarityKey)
                                    .m_130938_(style -> style.m_178520_(r.colorHex))
                    );
                }

                gui.m_280666_(font, tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Draws the rewards heading, ten slot frames, the page's reward items with coloured level
     * labels, and the two page arrows; slots past the end of the page's reward list stay as empty
     * frames.
     */
    private void renderRewards(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        Font font = mc.f_91062_;

        int playerLevel = mc.f_91074_.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getLevel())
                .orElse(1);

        String rewardTitle = Component.m_237115_("screen.levelingrank.rewards").getString();
        int titleWidth = font.m_92895_(rewardTitle);
        int titleX = this.leftPos + (256 - titleWidth) / 2;
        int titleY = this.topPos + 80;
        gui.m_280056_(font, rewardTitle, titleX, titleY, 0xFFFFFF, true);

        int slotSize = 18;
        int totalSlots = REW_PER_PAGE;
        int spacing = 4;
        int lineWidth = totalSlots * slotSize + (totalSlots - 1) * spacing;
        int titleHeight = 14;
        int slotsY = titleY + titleHeight;
        int labelHeight = 18;
        int lineX = this.leftPos + (256 - lineWidth) / 2;
        // titleY + 14 + 18 + 7 places the slots at topPos + 119, leaving room for the info icons
        // between the heading and the slots.
        int lineY = slotsY + labelHeight + 7;

        List<LevelRewardHandler.LevelReward> rewards =
                LevelRewardHandler.getRewardsForPage(this.rewardPage, REW_PER_PAGE);

        for (int i = 0; i < totalSlots; i++) {
            int x = lineX + i * (slotSize + spacing);
            int y = lineY;

            gui.m_280509_(x, y, x + slotSize, y + slotSize, 0x80000000);
            gui.m_280509_(x, y, x + slotSize, y + 1, 0xFF000000);
            gui.m_280509_(x, y + slotSize - 1, x + slotSize, y + slotSize, 0xFF000000);
            gui.m_280509_(x, y, x + 1, y + slotSize, 0xFF000000);
            gui.m_280509_(x + slotSize - 1, y, x + slotSize, y + slotSize, 0xFF000000);

            // A reward whose stack is empty draws nothing but its frame.
            if (i < rewards.size()) {
                LevelRewardHandler.LevelReward reward = rewards.get(i);
                ItemStack stack = LevelRewardHandler.toStack(reward);

                if (!stack.m_41619_()) {
                    gui.m_280480_(stack, x + 1, y + 1);
                    gui.m_280370_(font, stack, x + 1, y + 1);

                    boolean claimed = isRewardClaimedClient(mc.f_91074_, reward.level);
                    // Gray once claimed, green when the player's level has reached the reward
                    // level and it is unclaimed, red while still locked.
                    boolean canClaim = playerLevel >= reward.level && !claimed;
                    int levelColor = claimed
                            ? 0xFFAAAAAA
                            : (canClaim ? 0xFF55FF55 : 0xFFFF5555);

                    String lvlText = "Lv " + reward.level;
                    float scale = 0.5f;
                    int rawWidth = font.m_92895_(lvlText);
                    int scaledWidth = (int) (rawWidth * scale);
                    // The half-size label is centred under its slot; a 24-pixel text is 12 wide
                    // when scaled and starts at x + 3, 4 pixels below the slot.
                    int baseX = x + (slotSize - scaledWidth) / 2;
                    int baseY = y + slotSize + 4;

                    PoseStack pose = gui.m_280168_();
                    pose.m_85836_();
                    pose.m_252880_(baseX, baseY, 0.0f);
                    pose.m_85841_(scale, scale, 1.0f);
                    gui.m_280056_(font, lvlText, 0, 0, levelColor, false);
                    pose.m_85849_();
                }
            }
        }

        // Arrows sit 16 pixels left and 6 pixels right of the strip and are drawn gray when there
        // is no page in that direction.
        int arrowY = lineY + slotSize / 2 - 5;
        int leftArrowX = lineX - 16;
        int rightArrowX = lineX + lineWidth + 6;

        String leftArrow = "<";
        String rightArrow = ">";

        int leftColor = this.rewardPage > 0 ? 0xFFFFFFFF : 0xFF555555;
        int rightColor = LevelRewardHandler.hasNextPage(this.rewardPage, REW_PER_PAGE)
                ? 0xFFFFFFFF
                : 0xFF555555;

        gui.m_280056_(font, leftArrow, leftArrowX, arrowY, leftColor, false);
        gui.m_280056_(font, rightArrow, rightArrowX, arrowY, rightColor, false);
    }

    /**
     * Left clicks try the reward slots before the page arrows; other buttons and unhandled clicks
     * go to the base screen.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (handleRewardClick(mouseX, mouseY)) {
                return true;
            }
            if (handlePageClick(mouseX, mouseY)) {
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Each arrow has a 10x10 hit box; a click inside it is consumed even when the page cannot move
     * further in that direction.
     */
    private boolean handlePageClick(double mouseX, double mouseY) {
        int slotSize = 18;
        int spacing = 4;
        int totalSlots = REW_PER_PAGE;
        int lineWidth = totalSlots * slotSize + (totalSlots - 1) * spacing;
        int lineX = this.leftPos + (256 - lineWidth) / 2;

        int rewardTitleY = this.topPos + 80;
        int rewardLineY = rewardTitleY + 14;
        int lineY = rewardLineY + 18 + 7;

        int leftArrowX = lineX - 16;
        int rightArrowX = lineX + lineWidth + 6;
        int arrowY = lineY + slotSize / 2 - 4;

        if (mouseX >= leftArrowX && mouseX <= leftArrowX + 10 &&
                mouseY >= arrowY && mouseY <= arrowY + 10) {
            if (this.rewardPage > 0) {
                this.rewardPage--;
            }
            return true;
        }

        if (mouseX >= rightArrowX && mouseX <= rightArrowX + 10 &&
                mouseY >= arrowY && mouseY <= arrowY + 10) {
            if (LevelRewardHandler.hasNextPage(this.rewardPage, REW_PER_PAGE)) {
                this.rewardPage++;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true for any click inside a slot of the strip, empty slots included, so such clicks
     * are never passed on; the checks run in the order locked, already claimed, inventory full,
     * and the first one that fails shows its message to the player.
     */
    private boolean handleRewardClick(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return false;
        }

        Player player = mc.f_91074_;

        // Falls back to level 1 when level data is missing, which still passes the level check for
        // level-1 rewards.
        int playerLevel = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getLevel())
                .orElse(1);

        int slotSize = 18;
        int spacing = 4;
        int totalSlots = REW_PER_PAGE;
        int lineWidth = totalSlots * slotSize + (totalSlots - 1) * spacing;
        int lineX = this.leftPos + (256 - lineWidth) / 2;
        int rewardTitleY = this.topPos + 80;
        int rewardLineY = rewardTitleY + 14;
        // The same slot row as renderRewards, at topPos + 119.
        int lineY = rewardLineY + 18 + 7;

        List<LevelRewardHandler.LevelReward> rewards =
                LevelRewardHandler.getRewardsForPage(this.rewardPage, REW_PER_PAGE);

        for (int i = 0; i < totalSlots; i++) {
            int x = lineX + i * (slotSize + spacing);
            int y = lineY;

            if (mouseX >= x && mouseX <= x + slotSize &&
                    mouseY >= y && mouseY <= y + slotSize) {

                if (i >= rewards.size()) {
                    return true;
                }

                LevelRewardHandler.LevelReward reward = rewards.get(i);

                if (playerLevel < reward.level) {
                    player.m_5661_(
                            Component.m_237110_("message.levelingrank.reward_locked", reward.level),
                            true
                    );
                    return true;
                }

                if (isRewardClaimedClient(player, reward.level)) {
                    player.m_5661_(
                            Component.m_237110_("message.levelingrank.reward_already_claimed", reward.level),
                            true
                    );
                    return true;
                }

                if (isInventoryFull(player)) {
                    player.m_5661_(
                            Component.m_237115_("message.levelingrank.reward_full_inventory"),
                            true
                    );
                    return true;
                }

                // After the claim request is sent, the level is also recorded locally, so the slot
                // turns gray on the next frame and a repeated click gets the already-claimed
                // message instead of sending a second request.
                ModNetworkHandler.sendClaimReward(reward.level);
                player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                        .ifPresent(d -> d.addClaimedRewardLevel(reward.level));
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the main item list: one empty stack anywhere in it means not full, and partly
     * filled stacks count as occupied.
     */
    private boolean isInventoryFull(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ten levels per rank by integer division: levels 0 to 9 map to novice, 10 to 19 to explorer,
     * and 90 and above fall through to the default.
     */
    private static String getRankForLevel(int level) {
        String key = switch (level / 10) {
            case 0 -> "rank.levelingrank.novice";
            case 1 -> "rank.levelingrank.explorer";
            case 2 -> "rank.levelingrank.guardian";
            case 3 -> "rank.levelingrank.master";
            case 4 -> "rank.levelingrank.walker";
            case 5 -> "rank.levelingrank.forger";
            case 6 -> "rank.levelingrank.lord";
            case 7 -> "rank.levelingrank.unstoppable";
            case 8 -> "rank.levelingrank.legend";
            default -> "rank.levelingrank.immortal";
        };
        return Component.m_237115_(key).getString();
    }
}
