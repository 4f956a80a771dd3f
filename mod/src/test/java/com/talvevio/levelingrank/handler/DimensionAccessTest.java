/*
 * Checks that travel between dimensions is gated by the player's stored difficulty. A refused
 * change returns null, keeps the player in the overworld and puts the requirement on the action
 * bar for a fixed time. Creative players pass, and a player whose difficulty drops while away is
 * moved out on login. Players come from player(), which records each one in players and sets the
 * difficulty capability directly. logoutAll, run in each finally block, logs out only the objects
 * still online, so a stale object left by a relog is skipped.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Dimensions need a difficulty (nether Expert, end Nightmare): travel is refused with a fading message, cheaters fall back. */
class DimensionAccessTest {
    private final Singleplayer game = Singleplayer.get();
    /**
     * Both levels are looked up from the server once per test instance and used only as travel
     * targets.
     */
    private final ServerLevel nether = game.server.m_129880_(Level.f_46429_), end = game.server.m_129880_(Level.f_46430_);
    private final List<ServerPlayer> players = new ArrayList<>();

    @BeforeEach
    void pastTheFirstTick() {
        // Without this tick, the day-start messages would land in standInMessages and break the
        // exact per-tick counts below.
        game.tick(); // the server's first tick starts a new day, whose quest and XP-event messages would mix in
    }

    private ServerPlayer player(String name, int difficulty) {
        // nameUUIDFromBytes gives a name-based UUID, so the same name always maps to the same
        // UUID.
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        // The difficulty is written straight to the capability instead of through /lr. Here 0 is
        // refused the nether, and 2 enters the nether but not the end.
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        return player;
    }

    private void logoutAll() {
        // A player is logged out only if the server's player for his UUID is this very object,
        // which skips the copy replaced by a relog.
        players.stream().filter(p -> game.server.m_6846_().m_11259_(p.m_20148_()) == p).forEach(game.server.m_6846_()::standInLogout);
    }

    @Test
    void refusedTravelShowsTheRequirementForFourSecondsThenClearsIt() {
        try {
            ServerPlayer player = player("DimFade", 0);
            assertNull(player.m_5489_(nether));
            assertSame(game.server.m_129783_(), player.m_9236_());
            // Everything logged before this index is ignored, so only the messages after the first
            // refusal are counted.
            int start = player.standInMessages.size();
            // One action-bar message is sent per tick: 80 ticks of the requirement (four seconds
            // at 20 ticks a second), then blanks. A second refusal at tick 30 must not restart the
            // 80, or more than 80 requirement lines would appear.
            for (int i = 0; i < 100; i++) {
                if (i == 30) assertNull(player.m_5489_(nether), "a second refusal within 5 s does not restart the message");
                game.tick();
            }
            List<String> shown = player.standInMessages.subList(start, player.standInMessages.size());
            assertEquals(100, shown.size(), shown::toString);
            assertTrue(shown.subList(0, 80).stream().allMatch("[action bar] Requirement to enter this dimension: Expert"::equals), shown::toString);
            // An empty action-bar text is what clears the requirement from the screen.
            assertTrue(shown.subList(80, 100).stream().allMatch("[action bar] "::equals), shown::toString);
        } finally {
            logoutAll();
        }
    }

    @Test
    void accessByDifficultyAndGameModeAndTheCheatersFall() {
        try {
            ServerPlayer expert = player("DimExpert", 2);
            // Difficulty 2 enters the nether: the call returns the same player object rather than
            // null.
            assertSame(expert, expert.m_5489_(nether));
            assertNull(expert.m_5489_(end));
            game.tick();
            // The refusal message shows only after the next tick, which is why the tick comes
            // before this read.
            assertEquals("[action bar] Requirement to enter this dimension: Nightmare", expert.standInMessages.get(expert.standInMessages.size() - 1));

            ServerPlayer creative = player("DimCreative", 0);
            creative.setGameMode(GameType.CREATIVE);
            // At difficulty 0 but in creative mode, even the end is let through.
            assertSame(creative, creative.m_5489_(end));

            // Lowered by an admin while in the nether, a player who logs in there falls from y 400 above his respawn point.
            ServerPlayer lowered = player("DimLowered", 2);
            // The respawn point is in the overworld, where the fallen player is expected to land.
            lowered.setRespawnPosition(Level.f_46428_, new BlockPos(500, 70, 600), 0, true, false);
            assertSame(lowered, lowered.m_5489_(nether));
            // The admin command lowers the difficulty while the player is still in the nether, so
            // the check only comes on the next arrival.
            game.command("/lr set normal DimLowered");
            game.server.m_6846_().standInLogout(lowered);
            // Logging back in with the same UUID makes the server place the player in his saved
            // dimension, which runs the arrival check.
            lowered = game.server.m_6846_().standInLogin("DimLowered", lowered.m_20148_());
            // The new object is added so logoutAll logs it out; the old one fails the filter.
            players.add(lowered);
            assertSame(game.server.m_129783_(), lowered.m_9236_());
            // The block position (500, 70, 600) gives x and z at the block centre, 500.5 and
            // 600.5, with y replaced by 400.
            assertEquals(List.of(500.5, 400.0, 600.5), List.of(lowered.m_20185_(), lowered.m_20186_(), lowered.m_20189_()));
        } finally {
            logoutAll();
        }
    }
}
