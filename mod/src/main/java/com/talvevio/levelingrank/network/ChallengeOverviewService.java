/*
 * Gathers a server player's difficulty progress and sends it to that client as an
 * OpenChallengeOverviewPacket. It reads the difficulty capability once and builds one
 * ChallengeOverviewEntry for each difficulty from 1 to DifficultyRequirements.MAX_DIFFICULTY. It
 * also preselects the next difficulty. Without the capability nothing is sent.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ChallengeOverviewService {
    public static void openOverview(ServerPlayer player) {
        ILevelDifficultyData data = player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElse(null);
        if (data == null) {
            return;
        }

        int currentDifficulty = data.getCurrentDifficulty();
        int currentPoints = data.getCurrentXPoints();
        int maxPoints = data.getMaxPointsForCurrentDifficulty();
        String activeEntityId = data.getActiveRequiredEntityId();
        int activeKillCount = data.getActiveKillCount();

        List<ChallengeOverviewEntry> entries = new ArrayList<>();
        for (int difficulty = 1; difficulty <= DifficultyRequirements.MAX_DIFFICULTY; difficulty++) {
            DifficultyRequirements.KillRequirement killRequirement = DifficultyRequirements.getKillRequirementFor(difficulty);

            // These defaults stay when a difficulty has no kill requirement: an unknown-mob label,
            // and zero required and current kills.
            Component mobName = Component.m_237115_("gui.levelingrank.challenge_crystal.unknown_mob");
            int requiredKills = 0;
            int currentKills = 0;
            if (killRequirement != null) {
                ResourceLocation entityId = killRequirement.entity();
                requiredKills = killRequirement.count();
                if (BuiltInRegistries.f_256780_.m_7804_(entityId)) {
                    mobName = BuiltInRegistries.f_256780_.m_7745_(entityId).m_20676_();
                } else {
                    mobName = Component.m_237113_(entityId.m_135815_().replace('_', ' '));
                }

                // Kill progress only counts toward the next difficulty's active mission
                if (difficulty == currentDifficulty + 1
                        && activeEntityId != null
                        && entityId.toString().equals(activeEntityId)) {
                    currentKills = activeKillCount;
                }
            }

            // With currentDifficulty 2, difficulty 2 is unlocked and selectable, difficulty 3 is
            // selectable but locked, and difficulty 4 is neither.
            boolean unlocked = currentDifficulty >= difficulty;
            boolean selectable = currentDifficulty >= difficulty - 1;
            entries.add(new ChallengeOverviewEntry(
                    difficulty,
                    mobName,
                    requiredKills,
                    currentKills,
                    unlocked,
                    selectable
            ));
        }

        // Points at the next difficulty, capped so a player already at MAX_DIFFICULTY gets
        // MAX_DIFFICULTY itself rather than one past it.
        int selectedDifficulty = Math.min(currentDifficulty + 1, DifficultyRequirements.MAX_DIFFICULTY);
        ModNetworkHandler.sendToPlayer(new OpenChallengeOverviewPacket(
                currentDifficulty,
                currentPoints,
                maxPoints,
                selectedDifficulty,
                entries
        ), player);
    }
}
