/*
 * Reads Dev's difficulty data from the server-side capability, presses X on the shared client, and
 * checks that the screen that opens renders that difficulty's name and the points line built from
 * the same data. It then pages right to the next difficulty and closes the screen with Escape, so
 * later tests in the shared game start with no screen open.
 */
package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.client.screen.ChallengeCrystalScreen;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Singleplayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** X on the client asks the server for the challenge overview, which opens with the player's own difficulty and points. */
class ChallengeOverviewTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();

    @Test
    void pressingXOpensTheOverviewWithThePlayersData() {
        // orElseThrow makes a missing capability fail the test at once instead of letting it
        // compare against defaults.
        ILevelDifficultyData data = game.player().getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
        int difficulty = data.getCurrentDifficulty();
        // The target is the requirement of the next difficulty; at Normal (0) the command test
        // reads it as 100.
        int required = DifficultyRequirements.getPointsRequiredForLevel(difficulty + 1);
        // The screen must start closed, or the instance check below could pass on a screen another
        // test left open.
        assertNull(mc.f_91080_);
        mc.standInPressKey(GLFW.GLFW_KEY_X);
        assertInstanceOf(ChallengeCrystalScreen.class, mc.f_91080_);
        List<String> frame = mc.standInRenderFrame();
        assertTrue(frame.contains(Difficulty.byId(difficulty).getColoredName().getString()), frame::toString);
        // Stored points are capped at the requirement, so 130 points with 100 required render as
        // "Points: 100/100".
        assertTrue(frame.contains("Points: " + Math.min(data.getCurrentXPoints(), required) + "/" + required), frame::toString);

        // Paging right assumes a difficulty with id difficulty + 1 exists.
        mc.standInPressKey(GLFW.GLFW_KEY_RIGHT);
        assertTrue(mc.standInRenderFrame().contains(Difficulty.byId(difficulty + 1).getColoredName().getString()));
        mc.standInPressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.f_91080_);
    }
}
