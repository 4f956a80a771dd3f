/*
 * Logs in fresh players with chosen permission levels and runs /lr lines through the server's
 * command dispatcher as each of them. Only the chat messages a line itself produced are returned,
 * and the test checks those replies together with the difficulty capability values they should
 * have changed. Every player created through login is recorded and logged out after each test, so
 * the shared server keeps no leftover players.
 */
package com.talvevio.levelingrank.command;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** /lr typed by players through the mod's own command tree, as the start runs it. */
class DifficultyCommandTest {
    private final Singleplayer game = Singleplayer.get();
    /**
     * Every player created by login, so logout can remove all of them.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer login(String name, int permission) {
        // The UUID is derived from the name, so a given name gets the same UUID in every test.
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.standInPermissionLevel = permission;
        players.add(player);
        return player;
    }

    @AfterEach
    void logout() {
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    private List<String> run(ServerPlayer player, String line) {
        // Counts the messages already present so the reply holds only what this line added;
        // List.copyOf detaches it from the live message list.
        int before = player.standInMessages.size();
        game.server.m_129892_().m_230957_(player.m_20203_(), line);
        return List.copyOf(player.standInMessages.subList(before, player.standInMessages.size()));
    }

    private static ILevelDifficultyData data(ServerPlayer player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    @Test
    void infoShowsOwnDifficultyAndPoints() {
        ServerPlayer player = login("InfoPlayer", 0);
        List<String> reply = run(player, "/lr");
        assertTrue(reply.contains("Difficulty: Normal"), reply::toString);
        assertTrue(reply.contains("Points: 0/100"), reply::toString);
        // A bare /lr gives the same reply as /lr info.
        assertEquals(reply, run(player, "/lr info"));
    }

    @Test
    void addPointsAndMaxPointsChangeThePlayersPoints() {
        ServerPlayer admin = login("PointsAdmin", 2);
        run(admin, "/lr addpoints 30");
        assertEquals(30, data(admin).getCurrentXPoints());
        // The integer argument has a minimum of 1, so 0 is rejected while parsing and the points
        // stay at 30.
        assertTrue(run(admin, "/lr addpoints 0").get(0).startsWith("Integer must not be less than 1"));
        assertEquals(30, data(admin).getCurrentXPoints());

        ServerPlayer target = login("PointsTarget", 0);
        run(admin, "/lr addpoints 5 PointsTarget");
        assertEquals(5, data(target).getCurrentXPoints());
        run(admin, "/lr maxpoints PointsTarget");
        // maxpoints sets the points to the requirement, 100 at Normal, instead of adding to them.
        assertEquals(100, data(target).getCurrentXPoints());
        assertTrue(run(admin, "/lr info PointsTarget").contains("Points: 100/100"));
        assertEquals(List.of("No player was found"), run(admin, "/lr info Nobody"));
    }

    @Test
    void setChangesDifficultyWithSuggestions() {
        ServerPlayer admin = login("SetAdmin", 2);
        var dispatcher = game.server.m_129892_().m_82094_();
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("lr set ", admin.m_20203_())).join().getTexts();
        // Suggestions carry a two-digit index prefix, so entry 0 is 00_normal and entry 16 is
        // 16_nightmare13.
        assertEquals("00_normal", suggested.get(0));
        assertEquals("16_nightmare13", suggested.get(16));

        run(admin, "/lr set 02_expert");
        assertEquals(2, data(admin).getCurrentDifficulty());
        // The bare name "expert" resolves to the same difficulty as 02_expert; setting the current
        // difficulty again only reports it and changes nothing.
        assertEquals(List.of("The difficulty is already Expert."), run(admin, "/lr set expert"));
        assertEquals(List.of("Unknown difficulty: bogus"), run(admin, "/lr set bogus"));
        assertEquals(2, data(admin).getCurrentDifficulty());
    }

    @Test
    void adminBranchesAreRefusedBelowPermissionTwo() {
        ServerPlayer player = login("NoPermission", 0);
        // Below permission 2 these branches fail to parse, so each line gets "Incorrect argument
        // for command"; that includes info aimed at a named player, even one's own name.
        for (String line : List.of("/lr maxpoints", "/lr addpoints 10", "/lr set hard", "/lr reloadentities", "/lr info NoPermission"))
            assertEquals("Incorrect argument for command", run(player, line).get(0), line);
        assertEquals(0, data(player).getCurrentXPoints());
        assertEquals(0, data(player).getCurrentDifficulty());
        ServerPlayer admin = login("ReloadAdmin", 2);
        // At permission 2 the reload runs and reports one fixed line.
        assertEquals(List.of("LevelingRank entity difficulty config reloaded and loaded mobs refreshed."), run(admin, "/lr reloadentities"));
    }
}
