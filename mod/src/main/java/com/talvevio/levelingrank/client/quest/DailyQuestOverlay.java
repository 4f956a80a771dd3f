/*
 * Keeps the current daily quest in public static fields that setQuest overwrites and render reads
 * each frame to draw a fixed-size panel against the right edge of the screen. setQuest also works
 * out the completed flag. render then shows either the completion line or the objective and
 * progress, followed by the XP and item rewards, all through translation keys. Nothing is drawn
 * until a quest is set with hasQuest true.
 */
package com.talvevio.levelingrank.client.quest;

import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Overlay client qui affiche la quête quotidienne à droite de l'écran.
 * Indépendant des autres HUD (XP, niveau...).
 */
public class DailyQuestOverlay implements IGuiOverlay {

    public static boolean HAS_QUEST = false;
    public static boolean QUEST_COMPLETED = false;
    public static String TARGET_NAME = "";
    public static int REQUIRED = 0;
    public static int PROGRESS = 0;
    public static int REWARD_XP = 0;
    public static int REWARD_ITEM_COUNT = 0;
    public static Component REWARD_ITEM_NAME = Component.m_237115_("levelingrank.daily_quest.item_placeholder");

    private static boolean DEBUG_SHOWN = false;

    public static void setQuest(boolean hasQuest, String targetName, int required, int progress,
                                int rewardXp, int rewardItemCount, Component rewardItemName) {
        HAS_QUEST = hasQuest;
        TARGET_NAME = targetName;
        REQUIRED = required;
        PROGRESS = progress;
        REWARD_XP = rewardXp;
        REWARD_ITEM_COUNT = rewardItemCount;
        REWARD_ITEM_NAME = rewardItemName;
        // Completion needs a positive requirement, so a quest with required 0 never counts as
        // done; required 10 with progress 10 or 12 is complete, with 9 it is not.
        QUEST_COMPLETED = hasQuest && required > 0 && progress >= required;

        Minecraft mc = Minecraft.m_91087_();
        // The debug line goes to m_213846_ only when f_91074_ is non-null and ENABLE_DEBUG_LOGS is
        // on.
        if (mc.f_91074_ != null && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            mc.f_91074_.m_213846_(Component.m_237113_("[DQ-DEBUG] HUD setQuest: hasQuest=" + hasQuest + " target=" + targetName + " req=" + required + " prog=" + progress + " completed=" + QUEST_COMPLETED));
        }
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        if (!HAS_QUEST) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // --- Taille et position ---
        int boxWidth = 130;
        int boxHeight = 78;
        // The panel sits 6 pixels from the right edge and is centred vertically; a 480x270 screen
        // gives x 344 and y 96.
        int x = screenWidth - boxWidth - 6;
        int y = screenHeight / 2 - boxHeight / 2;

        // --- Fond semi-transparent ---
        RenderSystem.enableBlend();
        graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, 0x88000000);

        int textX = x + 5;
        int lineY = y + 5;

        // --- Ligne 1 : titre ---
        graphics.m_280614_(mc.f_91062_, Component.m_237115_("levelingrank.daily_quest.title"), textX, lineY, 0xFFFFFF, false);
        lineY += 12;

        // --- Ligne 2 : objectif ou complétion ---
        net.minecraft.client.gui.Font font = mc.f_91062_;
        if (QUEST_COMPLETED) {
            graphics.m_280614_(font, Component.m_237115_("levelingrank.daily_quest.completed"), textX, lineY, 0x55FF55, false);
            lineY += 11;
        } else {
            String rawName = TARGET_NAME;
            // Nettoyer le namespace
            if (rawName.contains(":")) rawName = rawName.substring(rawName.indexOf(':') + 1);
            rawName = rawName.replace('_', ' ');
            // Mettre en forme
            if (!rawName.isEmpty()) rawName = Character.toUpperCase(rawName.charAt(0)) + rawName.substring(1);
            // The objective text carries REQUIRED and a trailing space, and the target name is
            // drawn in red right after it, at the measured width.
            String base = Component.m_237110_("levelingrank.daily_quest.objective", REQUIRED).getString() + " ";
            graphics.m_280056_(font, base, textX, lineY, 0xFFDD88, false);
            int baseWidth = font.m_92895_(base);
            graphics.m_280056_(font, rawName, textX + baseWidth, lineY, 0xFF5555, false);
            lineY += 11;
            String progressLine = Component.m_237110_("levelingrank.daily_quest.progress", PROGRESS, REQUIRED).getString();
            graphics.m_280056_(font, progressLine, textX, lineY, 0xAAAAAA, false);
            lineY += 11;
        }

        // A completed quest uses one 11-pixel line instead of two, so the rewards sit 11 pixels
        // higher in the fixed 78-pixel box.
        lineY += 6; // espace avant la section récompenses

        // --- Ligne récompenses ---
        graphics.m_280614_(font, Component.m_237115_("levelingrank.daily_quest.rewards"), textX, lineY, 0xFFFFFF, false);
        lineY += 12;
        String xpLine = Component.m_237110_("levelingrank.daily_quest.xp", REWARD_XP).getString();
        graphics.m_280056_(font, xpLine, textX, lineY, 0x80FF80, false);
        lineY += 11;
        String itemLine = Component.m_237110_("levelingrank.daily_quest.item", REWARD_ITEM_COUNT, REWARD_ITEM_NAME).getString();
        graphics.m_280056_(font, itemLine, textX, lineY, 0x80C0FF, false);
    }
}
