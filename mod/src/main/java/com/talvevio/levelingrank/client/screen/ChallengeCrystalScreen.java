/*
 * Shows the mob modifiers of a selected difficulty tier together with the challenge for the tier
 * above it, in a textured panel centred and scaled to fit. The selection starts at
 * currentDifficulty and moves one step at a time through two arrow buttons or the arrow keys,
 * bounded by Difficulty.NORMAL's id and the last Difficulty index. calculateGuiScale, run from
 * m_7856_, sets guiScale, leftPos and topPos, which every render method reads, so m_7856_ must run
 * before drawing and runs again from m_6574_. Challenge progress combines the id-sorted entries
 * with currentPoints, showing tiers below the current one as finished and tiers above as empty.
 */
package com.talvevio.levelingrank.client.screen;

import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;
import com.talvevio.levelingrank.ldifficulty.MobPotionEffects;
import com.talvevio.levelingrank.network.ChallengeOverviewEntry;
import com.talvevio.levelingrank.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Screen for displaying challenge crystal information with challenge overview
 */
public class ChallengeCrystalScreen extends Screen {

    /**
     * Texture drawn over the whole main panel; the two size constants below are its pixel size,
     * passed as the texture dimensions so the full image maps onto the scaled panel.
     */
    private static final ResourceLocation MAIN_PANEL_TEXTURE =
            new ResourceLocation("levelingrank", "textures/gui/challenge_crystal_panel.png");
    private static final int MAIN_PANEL_TEXTURE_WIDTH = 248;
    private static final int MAIN_PANEL_TEXTURE_HEIGHT = 205;

    /**
     * Tier the progress values belong to; selections below it show finished challenges, selections
     * above it show zero progress.
     */
    private final int currentDifficulty;
    private final int currentPoints;
    /**
     * Fallback point target, used when no next tier exists or the requirement lookup returns
     * Integer.MAX_VALUE.
     */
    private final int maxPoints;
    /**
     * Changed only by cycleSelection and clampSelectedDifficulty, and kept between
     * Difficulty.NORMAL's id and the last Difficulty index once m_7856_ has run.
     */
    private int selectedDifficulty;
    /**
     * Sorted by difficulty id and built with Stream.toList, so it cannot be modified.
     */
    private final List<ChallengeOverviewEntry> entries;

    private static final int GUI_WIDTH = 248;
    private static final int GUI_HEIGHT = 205;
    /**
     * Margins used only when centring: added to the 248 by 205 panel they give the 284 by 231
     * reference size in calculateGuiScale.
     */
    private static final int EXTRA_LEFT = 18;
    private static final int EXTRA_RIGHT = 18;
    private static final int EXTRA_TOP = 16;
    private static final int EXTRA_BOTTOM = 10;
    /**
     * Offsets and sizes from here on are unscaled panel pixels relative to leftPos and topPos, and
     * pass through gs before use.
     */
    private static final int HEADER_X = EXTRA_LEFT;
    private static final int HEADER_Y = 12;
    private static final int HEADER_W = GUI_WIDTH - EXTRA_LEFT - EXTRA_RIGHT;
    private static final int HEADER_H = 20;
    private static final int ARROW_W = 14;
    private static final int ARROW_H = 14;
    private static final int LEFT_ARROW_X = 22;
    private static final int RIGHT_ARROW_X = 212;
    private static final int ARROW_Y = 15;
    private static final int STATS_X = 16;
    private static final int STATS_Y = 38;
    private static final int STATS_W = 216;
    private static final int STATS_H = 68;
    private static final int CHALLENGE_HEADER_X = 26;
    private static final int CHALLENGE_HEADER_Y = 108;
    private static final int CHALLENGE_HEADER_W = 196;
    private static final int CHALLENGE_HEADER_H = 18;
    private static final int CHALLENGE_X = 16;
    private static final int CHALLENGE_Y = 134;
    private static final int CHALLENGE_W = 216;
    private static final int CHALLENGE_H = 54;
    /**
     * Progress bar rectangle; renderReadyCrystalHint also places its row from BAR_Y.
     */
    private static final int BAR_X = 40;
    private static final int BAR_Y = 181;
    private static final int BAR_W = 168;
    private static final int BAR_H = 8;

    private static final int GOLD = 0xFFE7C36A;
    private static final int TEXT_NORMAL = 0xFFE8DDC8;
    private static final int TEXT_GREEN = 0xFF7CFF6B;
    private static final int TEXT_RED = 0xFFFF7A63;
    private static final int TEXT_YELLOW = 0xFFFFD45C;
    private static final int TEXT_MAX = 0xFF7CFF6B;
    private static final int PROGRESS_BG = 0xFF2D1E10;
    private static final int PROGRESS_BORDER = 0xFF6A4B24;
    private static final int PROGRESS_FILL = 0xFF53C63A;
    private static final int PROGRESS_FILL_DARK = 0xFF2E8A22;

    /**
     * Screen position of the panel's top-left corner, set by calculateGuiScale.
     */
    private int leftPos;
    private int topPos;
    /**
     * Ratio from panel pixels to screen pixels, between 0.7 and 1 once calculateGuiScale has run.
     */
    private float guiScale = 1.0f;

    private Button leftButton;
    private Button rightButton;

    /**
     * entries must not be null; it is copied into a list sorted by ascending id, and the selection
     * starts at currentDifficulty.
     */
    public ChallengeCrystalScreen(Component title, int currentDifficulty, int currentPoints, int maxPoints, int selectedDifficulty,
                                  List<ChallengeOverviewEntry> entries) {
        super(title);
        this.currentDifficulty = currentDifficulty;
        this.currentPoints = currentPoints;
        this.maxPoints = maxPoints;
        this.entries = entries.stream()
                .sorted(Comparator.comparingInt(ChallengeOverviewEntry::getDifficultyId))
                .toList();
        this.selectedDifficulty = currentDifficulty;
    }

    /**
     * Converts a panel offset or size to screen pixels, rounding to nearest; at scale 0.7 a
     * 14-pixel arrow becomes round(9.8) = 10.
     */
    private int gs(int value) {
        return Math.round(value * guiScale);
    }

    private void calculateGuiScale() {
        float scaleX = this.f_96543_ / 284.0f;
        float scaleY = this.f_96544_ / 231.0f;

        // Fits the reference size on both axes, never enlarges past 1 and never shrinks below 0.7,
        // so very small screens can leave the panel partly outside; 240 by 200 gives min(0.845,
        // 0.866) = 0.845.
        this.guiScale = Math.min(scaleX, scaleY);
        this.guiScale = Math.min(this.guiScale, 1.0f);
        this.guiScale = Math.max(this.guiScale, 0.7f);

        // Centres the whole 284 by 231 area including margins, then steps inward by the scaled
        // left and top margins; at scale 1 with f_96543_ of 400, boxX is (400 - 284) / 2 = 58 and
        // leftPos is 76.
        int totalScaledWidth = gs(MAIN_PANEL_TEXTURE_WIDTH + EXTRA_LEFT + EXTRA_RIGHT);
        int totalScaledHeight = gs(MAIN_PANEL_TEXTURE_HEIGHT + EXTRA_TOP + EXTRA_BOTTOM);

        int boxX = (this.f_96543_ - totalScaledWidth) / 2;
        int boxY = (this.f_96544_ - totalScaledHeight) / 2;

        this.leftPos = boxX + gs(EXTRA_LEFT);
        this.topPos = boxY + gs(EXTRA_TOP);
    }

    /**
     * Scale and origin are computed first because every button position and size depends on them,
     * and the clamp precedes updateButtons so the arrows' state matches a valid selection.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        calculateGuiScale();
        m_169413_();

        clampSelectedDifficulty();

        // Both arrows route to cycleSelection, the same path the arrow keys take.
        this.leftButton = Button.m_253074_(Component.m_237115_("gui.levelingrank.challenge_crystal.arrow_left"), b -> cycleSelection(-1))
                .m_252794_(leftPos + gs(LEFT_ARROW_X), topPos + gs(ARROW_Y))
                .m_253046_(gs(ARROW_W), gs(ARROW_H))
                .m_253136_();

        this.rightButton = Button.m_253074_(Component.m_237115_("gui.levelingrank.challenge_crystal.arrow_right"), b -> cycleSelection(1))
                .m_252794_(leftPos + gs(RIGHT_ARROW_X), topPos + gs(ARROW_Y))
                .m_253046_(gs(ARROW_W), gs(ARROW_H))
                .m_253136_();

        m_142416_(leftButton);
        m_142416_(rightButton);
        updateButtons();
    }

    /**
     * Brings the starting selection into the range the arrows can reach, treating the last
     * Difficulty index as the highest valid id.
     */
    private void clampSelectedDifficulty() {
        int min = Difficulty.NORMAL.getId();
        int max = Difficulty.values().length - 1;
        if (selectedDifficulty < min) {
            selectedDifficulty = min;
        }
        if (selectedDifficulty > max) {
            selectedDifficulty = max;
        }
    }

    /**
     * Sets each arrow's f_93623_ to whether another step that way stays in range; the null guards
     * cover calls before the buttons exist.
     */
    private void updateButtons() {
        if (leftButton != null)   leftButton.f_93623_  = selectedDifficulty > Difficulty.NORMAL.getId();
        if (rightButton != null)  rightButton.f_93623_ = selectedDifficulty < Difficulty.values().length - 1;
    }

    /**
     * Linear scan returning the first entry with that id, or null when the list holds none for it.
     */
    private ChallengeOverviewEntry getEntryByDifficulty(int difficultyId) {
        for (ChallengeOverviewEntry entry : entries) {
            if (entry.getDifficultyId() == difficultyId) {
                return entry;
            }
        }
        return null;
    }

    private boolean isAtMaxDifficulty() {
        return selectedDifficulty >= Difficulty.values().length - 1;
    }

    /**
     * The challenge shown for a selected tier belongs to the tier above it, so selecting id 2
     * shows entry 3; null at the top tier or when that entry is absent.
     */
    private ChallengeOverviewEntry getDisplayedEntry() {
        if (isAtMaxDifficulty()) {
            return null;
        }

        int nextDifficulty = selectedDifficulty + 1;
        return getEntryByDifficulty(nextDifficulty);
    }

    private int getDisplayedChallengeDifficulty() {
        ChallengeOverviewEntry entry = getDisplayedEntry();
        return entry != null ? entry.getDifficultyId() : -1;
    }

    /**
     * Point target of the displayed challenge, falling back to maxPoints both when nothing is
     * displayed (id -1) and when the requirement lookup reports Integer.MAX_VALUE.
     */
    private int getDisplayedChallengePointsRequired() {
        int targetDifficulty = getDisplayedChallengeDifficulty();
        if (targetDifficulty < 0) {
            return maxPoints;
        }

        int required = DifficultyRequirements.getPointsRequiredForLevel(targetDifficulty);
        return required == Integer.MAX_VALUE ? maxPoints : required;
    }

    /**
     * Tiers below currentDifficulty show the full target so they read as done, the current tier
     * shows currentPoints, higher tiers show 0; with current 3, selecting 1 gives the target, 3
     * gives currentPoints, 5 gives 0.
     */
    private int getDisplayedProgressPoints() {
        if (selectedDifficulty < currentDifficulty) {
            return getDisplayedChallengePointsRequired();
        }
        return selectedDifficulty == currentDifficulty ? currentPoints : 0;
    }

    /**
     * Same three-way rule as getDisplayedProgressPoints, applied to the entry's kill counts.
     */
    private int getDisplayedKills(ChallengeOverviewEntry entry) {
        if (selectedDifficulty < currentDifficulty) {
            return entry.getRequiredKills();
        }
        return selectedDifficulty == currentDifficulty ? entry.getCurrentKills() : 0;
    }

    /**
     * Out-of-range steps are rejected rather than wrapped, so pressing past either end changes
     * nothing.
     */
    private void cycleSelection(int direction) {
        int next = selectedDifficulty + direction;
        int min = Difficulty.NORMAL.getId();
        int max = Difficulty.values().length - 1;
        if (next < min || next > max) {
            return;
        }

        selectedDifficulty = next;
        updateButtons();
    }

    /**
     * After the superclass call, m_7856_ runs again so scale, origin and buttons are recomputed
     * from the new size.
     */
    @Override
    public void m_6574_(Minecraft minecraft, int width, int height) {
        super.m_6574_(minecraft, width, height);
        m_7856_();
    }

    /**
     * Covers the whole f_96543_ by f_96544_ area with a single fill beneath the panel.
     */
    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);
    }

    /**
     * Draw order sets layering: background, frame texture, headers and stats, then either the
     * end-of-tiers panel or the challenge panel, with the superclass call last so what it draws
     * sits above the panel. If the next tier has no entry, the challenge area stays empty.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(graphics);

        renderOuterFrame(graphics);
        renderDifficultyHeader(graphics);
        renderStatsPanel(graphics);
        renderChallengeHeader(graphics);

        if (isAtMaxDifficulty()) {
            renderMaxDifficultyPanel(graphics);
        } else {
            ChallengeOverviewEntry entry = getDisplayedEntry();
            if (entry != null) {
                renderChallengePanel(graphics, entry, mouseX, mouseY);
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    private void renderOuterFrame(GuiGraphics graphics) {
        int x = leftPos;
        int y = topPos;
        int w = gs(GUI_WIDTH);
        int h = gs(GUI_HEIGHT);

        // Stretches the whole 248 by 205 texture from its top-left corner onto the scaled panel
        // size.
        graphics.m_280163_(MAIN_PANEL_TEXTURE, x, y, 0.0f, 0.0f, w, h, MAIN_PANEL_TEXTURE_WIDTH, MAIN_PANEL_TEXTURE_HEIGHT);
    }

    private void renderDifficultyHeader(GuiGraphics graphics) {
        int x = leftPos + gs(HEADER_X);
        int y = topPos + gs(HEADER_Y);
        int w = gs(HEADER_W);

        // The title is centred on the header's midpoint, using the selected tier's coloured name
        // in bold.
        Difficulty diff = Difficulty.byId(selectedDifficulty);
        Component titleText = diff.getColoredName();
        graphics.m_280653_(f_96547_, titleText.m_6881_().m_130940_(ChatFormatting.BOLD), x + w / 2, y + gs(6), GOLD);
    }

    private void renderChallengeHeader(GuiGraphics graphics) {
        int x = leftPos + gs(CHALLENGE_HEADER_X);
        int y = topPos + gs(CHALLENGE_HEADER_Y);
        int w = gs(CHALLENGE_HEADER_W);

        graphics.m_280653_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.challenge_current").m_6881_().m_130940_(ChatFormatting.BOLD), x + w / 2, y + gs(6), GOLD);
    }

    /**
     * These modifiers describe the selected tier itself, unlike the challenge panel, which
     * describes the tier above.
     */
    private void renderStatsPanel(GuiGraphics graphics) {
        int x = leftPos + gs(STATS_X);
        int y = topPos + gs(STATS_Y);

        int w = gs(STATS_W);

        int rowY = y + gs(8);
        int iconX = x + gs(8);
        int labelX = x + gs(24);
        int valueRightX = x + w - gs(10);

        int difficulty = selectedDifficulty;

        double health = DifficultyManager.getHealthMultiplier(difficulty);
        double damage = DifficultyManager.getDamageMultiplier(difficulty);
        int[] effectRange = MobPotionEffects.getEffectCountRange(difficulty);
        float reduction = DifficultyManager.getMobDamageReduction(difficulty);

        // Multipliers become percentage increases: a damage multiplier of 1.5 gives (1.5 - 1) *
        // 100 = 50, formatted with no decimals.
        rowY = drawStatRow(graphics, rowY, iconX, labelX, valueRightX,
                Component.m_237115_("gui.levelingrank.challenge_crystal.icon.damage"),
                Component.m_237115_("gui.levelingrank.challenge_crystal.damage_short"), Component.m_237110_("gui.levelingrank.challenge_crystal.percent_value", String.format("%.0f", (damage - 1.0) * 100.0)), TEXT_YELLOW);
        // Each row advances gs(12) inside drawStatRow plus gs(1) here, so rows sit 13 panel pixels
        // apart at scale 1.
        rowY += gs(1);
        rowY = drawStatRow(graphics, rowY, iconX, labelX, valueRightX,
            Component.m_237115_("gui.levelingrank.challenge_crystal.icon.health"),
            Component.m_237115_("gui.levelingrank.challenge_crystal.health_short"), Component.m_237110_("gui.levelingrank.challenge_crystal.percent_value", String.format("%.0f", (health - 1.0) * 100.0)), TEXT_RED);
        rowY += gs(1);
        // A range whose ends match shows one number, so [2, 2] becomes 2 and [1, 3] becomes 1 - 3.
        String effectText = effectRange[0] == effectRange[1] ? String.valueOf(effectRange[0]) : effectRange[0] + " - " + effectRange[1];
        rowY = drawStatRow(graphics, rowY, iconX, labelX, valueRightX,
            Component.m_237115_("gui.levelingrank.challenge_crystal.icon.effects"),
            Component.m_237115_("gui.levelingrank.challenge_crystal.effects_count"), Component.m_237110_("gui.levelingrank.challenge_crystal.raw_value", effectText), TEXT_NORMAL);
        rowY += gs(1);
        // Reduction is already a fraction, so 0.25 shows as 25 with no subtraction.
        drawStatRow(graphics, rowY, iconX, labelX, valueRightX,
            Component.m_237115_("gui.levelingrank.challenge_crystal.icon.reduction"),
            Component.m_237115_("gui.levelingrank.challenge_crystal.damage_reduction"), Component.m_237110_("gui.levelingrank.challenge_crystal.percent_value", String.format("%.0f", reduction * 100.0f)), TEXT_GREEN);
    }

    /**
     * Icon and label are left-aligned at fixed x positions, while the value is right-aligned by
     * subtracting its measured width from valueRightX; returns the y of the next row.
     */
    private int drawStatRow(GuiGraphics graphics, int y, int iconX, int labelX, int valueRightX,
                            Component icon, Component label, Component value, int valueColor) {
        graphics.m_280614_(f_96547_, icon, iconX, y, GOLD, false);
        graphics.m_280614_(f_96547_, label, labelX, y, TEXT_NORMAL, false);
        int valueWidth = f_96547_.m_92852_(value);
        graphics.m_280614_(f_96547_, value, valueRightX - valueWidth, y, valueColor, false);
        return y + gs(12);
    }

    private void renderChallengePanel(GuiGraphics graphics, ChallengeOverviewEntry entry, int mouseX, int mouseY) {
        int x = leftPos + gs(CHALLENGE_X);
        int y = topPos + gs(CHALLENGE_Y);

        // A null or blank mob name falls back to a translated placeholder.
        Component mobName = (entry.getMobName() != null && !entry.getMobName().getString().isBlank())
            ? entry.getMobName()
            : Component.m_237115_("gui.levelingrank.challenge_crystal.unknown_mob");

        // Negative values are floored at 0 and shown progress is capped at the target, so 620 of
        // 500 points reads as 500 / 500; a zero target applies no cap.
        int requiredPoints = Math.max(0, getDisplayedChallengePointsRequired());
        int displayedPoints = Math.max(0, getDisplayedProgressPoints());
        if (requiredPoints > 0) {
            displayedPoints = Math.min(displayedPoints, requiredPoints);
        }

        int requiredKills = Math.max(0, entry.getRequiredKills());
        int displayedKills = Math.max(0, getDisplayedKills(entry));
        // With no kill requirement the kill count is forced to 0, so the row reads 0 / 0.
        if (requiredKills > 0) {
            displayedKills = Math.min(displayedKills, requiredKills);
        } else {
            displayedKills = 0;
        }

        int row1Y = y + gs(8);
        int row2Y = y + gs(24);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.icon.kill"), x + gs(8), row1Y, GOLD, false);
        graphics.m_280614_(f_96547_,
            Component.m_237110_("gui.levelingrank.challenge_crystal.defeat_requirement", mobName, displayedKills, requiredKills),
                x + gs(24), row1Y, TEXT_NORMAL, false);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.icon.points"), x + gs(8), row2Y, GOLD, false);
        graphics.m_280614_(f_96547_,
            Component.m_237110_("gui.levelingrank.challenge_crystal.points_requirement", displayedPoints, requiredPoints),
                x + gs(24), row2Y, TEXT_NORMAL, false);

        // A finished challenge replaces the progress bar with the crystal hint in the same row.
        if (isDisplayedChallengeComplete(entry)) {
            renderReadyCrystalHint(graphics, entry, mouseX, mouseY);
        } else {
            renderProgressBar(graphics, displayedPoints, requiredPoints);
        }
    }

    /**
     * Shown at the last tier instead of a challenge, with the bar drawn completely full by passing
     * 1 of 1.
     */
    private void renderMaxDifficultyPanel(GuiGraphics graphics) {
        int x = leftPos + gs(CHALLENGE_X);
        int y = topPos + gs(CHALLENGE_Y);

        int row1Y = y + gs(12);
        int row2Y = y + gs(28);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.icon.points"), x + gs(8), row1Y, GOLD, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.max_difficulty_reached"), x + gs(24), row1Y, TEXT_MAX, false);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.icon.kill"), x + gs(8), row2Y, GOLD, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.no_more_challenges"), x + gs(24), row2Y, TEXT_NORMAL, false);

        renderProgressBar(graphics, 1, 1);
    }

    /**
     * Draws background, border and a darker inner area, then a fill whose width is innerW times
     * current / max clamped to 0..1; at scale 1 innerW is 166, so 250 of 500 fills 83 pixels. A
     * max of 0 or less leaves it empty.
     */
    private void renderProgressBar(GuiGraphics graphics, int current, int max) {
        int x = leftPos + gs(BAR_X);
        int y = topPos + gs(BAR_Y);
        int w = gs(BAR_W);
        int h = gs(BAR_H);

        graphics.m_280509_(x, y, x + w, y + h, PROGRESS_BG);
        graphics.m_280637_(x, y, w, h, PROGRESS_BORDER);

        int innerPadding = gs(1);
        int innerX = x + innerPadding;
        int innerY = y + innerPadding;
        int innerW = w - innerPadding * 2;
        int innerH = h - innerPadding * 2;
        graphics.m_280509_(innerX, innerY, innerX + innerW, innerY + innerH, 0xFF1C120A);

        float ratio = max <= 0 ? 0.0f : Math.max(0.0f, Math.min(1.0f, (float) current / max));
        int fillW = Math.max(0, Math.round(innerW * ratio));
        if (fillW > 0) {
            // The fill is drawn twice: the darker colour over the full inner height, then the
            // lighter one over the top half, at least one pixel tall.
            graphics.m_280509_(innerX, innerY, innerX + fillW, innerY + innerH, PROGRESS_FILL_DARK);
            graphics.m_280509_(innerX, innerY, innerX + fillW, innerY + Math.max(1, innerH / 2), PROGRESS_FILL);
        }
    }

    /**
     * Recomputes the same values as renderChallengePanel without the display caps; a requirement
     * of 0 or less counts as met, so tiers below the current one always read as complete and
     * higher tiers only when both targets are zero.
     */
    private boolean isDisplayedChallengeComplete(ChallengeOverviewEntry entry) {
        if (entry == null) {
            return false;
        }

        int requiredPoints = Math.max(0, getDisplayedChallengePointsRequired());
        int displayedPoints = Math.max(0, getDisplayedProgressPoints());
        int requiredKills = Math.max(0, entry.getRequiredKills());
        int displayedKills = Math.max(0, getDisplayedKills(entry));

        boolean pointsMet = requiredPoints <= 0 || displayedPoints >= requiredPoints;
        boolean killsMet = requiredKills <= 0 || displayedKills >= requiredKills;
        return pointsMet && killsMet;
    }

    /**
     * Maps ids 1 through 16 to crystal items; any other id, including 0, yields Items.f_42127_.
     */
    private ItemStack getCrystalStackForDifficulty(int difficultyId) {
        return switch (difficultyId) {
            case 1 -> new ItemStack(ModItems.HARD_CRYSTAL.get());
            case 2 -> new ItemStack(ModItems.EXPERT_CRYSTAL.get());
            case 3 -> new ItemStack(ModItems.NIGHTMARE_CRYSTAL.get());
            case 4 -> new ItemStack(ModItems.NIGHTMARE1_CRYSTAL.get());
            case 5 -> new ItemStack(ModItems.NIGHTMARE2_CRYSTAL.get());
            case 6 -> new ItemStack(ModItems.NIGHTMARE3_CRYSTAL.get());
            case 7 -> new ItemStack(ModItems.NIGHTMARE4_CRYSTAL.get());
            case 8 -> new ItemStack(ModItems.NIGHTMARE5_CRYSTAL.get());
            case 9 -> new ItemStack(ModItems.NIGHTMARE6_CRYSTAL.get());
            case 10 -> new ItemStack(ModItems.NIGHTMARE7_CRYSTAL.get());
            case 11 -> new ItemStack(ModItems.NIGHTMARE8_CRYSTAL.get());
            case 12 -> new ItemStack(ModItems.NIGHTMARE9_CRYSTAL.get());
            case 13 -> new ItemStack(ModItems.NIGHTMARE10_CRYSTAL.get());
            case 14 -> new ItemStack(ModItems.NIGHTMARE11_CRYSTAL.get());
            case 15 -> new ItemStack(ModItems.NIGHTMARE12_CRYSTAL.get());
            case 16 -> new ItemStack(ModItems.NIGHTMARE13_CRYSTAL.get());
            default -> new ItemStack(Items.f_42127_);
        };
    }

    private void renderReadyCrystalHint(GuiGraphics graphics, ChallengeOverviewEntry entry, int mouseX, int mouseY) {
        // Subtracting gs(-1) moves the row one scaled pixel below BAR_Y; the icon sits 4 scaled
        // pixels above that line and the text 20 to its right.
        int lineY = topPos + gs(BAR_Y) - gs(-1);
        int iconX = leftPos + gs(42);
        int iconY = lineY - gs(4);
        int textX = iconX + gs(20);

        ItemStack crystalStack = getCrystalStackForDifficulty(entry.getDifficultyId());
        graphics.m_280480_(crystalStack, iconX, iconY);
        graphics.m_280614_(f_96547_, Component.m_237113_("+"), iconX - gs(12), iconY + gs(4), TEXT_MAX, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.levelingrank.challenge_crystal.ready_for_next"), textX, iconY + gs(4), TEXT_MAX, false);

        // The hover test uses a fixed 16 by 16 box at the icon origin, not a scaled one, before
        // drawing the item tooltip.
        if (mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= iconY && mouseY <= iconY + 16) {
            graphics.m_280153_(f_96547_, crystalStack, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Handled keys return true so they are not passed on; every other key goes to the superclass
     * unchanged.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape
        if (keyCode == 256) {
            // Escape passes null to f_96541_.m_91152_ when f_96541_ is set, and still reports the
            // key as handled when it is not.
            if (f_96541_ != null) {
                f_96541_.m_91152_(null);
            }
            return true;
        }
        // Left arrow
        if (keyCode == 263) {
            cycleSelection(-1);
            return true;
        }
        // Right arrow
        if (keyCode == 262) {
            cycleSelection(1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
