/*
 * Checks on the server whether a player may start a challenge arena at a chosen difficulty, and
 * starts it at the player's position if so. Checks run in a fixed order: the difficulty range, the
 * previous difficulty, an already running event, then the points and kill requirements. The points
 * and kill checks apply only to a difficulty not yet reached. After the capability lookup, each
 * failure sends the player a red message and returns false, and success sends a green one and
 * returns true.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.arena.ChallengeEventManager;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ChallengeStartService {
    public static boolean tryStartChallenge(ServerPlayer player, int targetDifficulty) {
        ILevelDifficultyData data = player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElse(null);
        if (data == null) {
            return false;
        }

        int currentDifficulty = data.getCurrentDifficulty();
        // Rejects targets outside 1 to MAX_DIFFICULTY before any requirement lookup.
        if (targetDifficulty <= 0 || targetDifficulty > DifficultyRequirements.MAX_DIFFICULTY) {
            player.m_5661_(Component.m_237113_("Invalid target difficulty.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        // Only one step ahead is allowed. With currentDifficulty 3, target 4 goes on to the
        // requirement checks, target 2 or 3 is a replay, and target 5 is refused here.
        int requiredCurrentDifficulty = targetDifficulty - 1;
        if (currentDifficulty < requiredCurrentDifficulty) {
            player.m_5661_(Component.m_237115_("message.levelingrank.challenge_wrong_previous_difficulty").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        if (ChallengeEventManager.hasActiveEvent(player)) {
            player.m_5661_(Component.m_237115_("message.levelingrank.challenge_already_active").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        // Difficulties already unlocked can be replayed without meeting the point and kill requirements
        boolean alreadyUnlocked = currentDifficulty >= targetDifficulty;
        if (!alreadyUnlocked) {
            int currentPoints = data.getCurrentXPoints();
            // Points must have reached the maximum for the current difficulty, not for the target.
            int requiredPoints = data.getMaxPointsForCurrentDifficulty();
            if (currentPoints < requiredPoints) {
                player.m_5661_(Component.m_237110_("message.levelingrank.challenge_need_max_points", currentPoints, requiredPoints).m_130940_(ChatFormatting.RED), true);
                return false;
            }

            DifficultyRequirements.KillRequirement killRequirement =
                    DifficultyRequirements.getKillRequirementFor(targetDifficulty);
            if (killRequirement != null) {
                String requiredEntityId = killRequirement.entity().toString();
                int requiredKills = killRequirement.count();

                String activeEntityId = data.getActiveRequiredEntityId();
                int activeKills = data.getActiveKillCount();

                // Kills of a different entity do not count: the stored mission id must equal the
                // target's required entity, and its kill count must reach the required count. A
                // target with no kill requirement skips this check.
                if (!requiredEntityId.equals(activeEntityId) || activeKills < requiredKills) {
                    player.m_5661_(Component.m_237110_(
                            "message.levelingrank.challenge_need_kills",
                            requiredKills,
                            getEntityDisplayName(killRequirement.entity())
                    ).m_130940_(ChatFormatting.RED), true);
                    return false;
                }
            }
        }

        BlockPos center = player.m_20183_();
        // startEvent can still refuse after all checks pass, and that case reuses the
        // already-active message.
        boolean started = ChallengeEventManager.startEvent(player, center, targetDifficulty);
        if (started) {
            player.m_5661_(Component.m_237115_("message.levelingrank.challenge_started").m_130940_(ChatFormatting.GREEN), true);
            return true;
        }
        player.m_5661_(Component.m_237115_("message.levelingrank.challenge_already_active").m_130940_(ChatFormatting.RED), true);
        return false;
    }

    /**
     * Uses the same naming fallback as the overview: the registry name if the id is registered,
     * otherwise the id path with underscores turned into spaces.
     */
    private static Component getEntityDisplayName(ResourceLocation entityId) {
        if (BuiltInRegistries.f_256780_.m_7804_(entityId)) {
            return BuiltInRegistries.f_256780_.m_7745_(entityId).m_20676_();
        }
        return Component.m_237113_(entityId.m_135815_().replace('_', ' '));
    }
}
