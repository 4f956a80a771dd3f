/*
 * Logs in players by name and checks their chat messages and difficulty advancements. Login
 * announces the current difficulty and grants its advancement; a raise made with /lr set is
 * announced, while a lowering is not. The next login grants the advancement of the difficulty the
 * player then has. Each test logs its players out at the end.
 */
package com.talvevio.levelingrank.events;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Login and difficulty-change announcements, and the difficulty advancements they grant. */
class DifficultyAnnouncementTest {
    private final Singleplayer game = Singleplayer.get();

    private ServerPlayer login(String name) {
        // The UUID comes from the name's bytes, so logging in again with the same name gives the
        // same UUID.
        return game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
    }

    private boolean done(ServerPlayer player, String difficulty) {
        // Looks up levelingrank:difficulty/<name>; a missing advancement fails with the
        // difficulty's name.
        var advancement = game.server.m_129889_().m_136041_(new ResourceLocation("levelingrank", "difficulty/" + difficulty));
        assertNotNull(advancement, difficulty);
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static long count(ServerPlayer player, String message) {
        return player.standInMessages.stream().filter(message::equals).count();
    }

    @Test
    void loginAnnouncesTheDifficultyAndGrantsItsAdvancement() {
        ServerPlayer player = login("AnnLogin");
        assertEquals(1, count(player, "Your difficulty: Normal"));
        assertTrue(done(player, "root"));
        assertTrue(done(player, "normal"));
        assertFalse(done(player, "hard"));
        game.server.m_6846_().standInLogout(player);
    }

    @Test
    void onlyARaiseIsAnnouncedAndLoginBackfillsTheAdvancements() {
        ServerPlayer player = login("AnnRaise");
        game.command("/lr set expert AnnRaise");
        // Ten ticks give the change time to be announced before the count.
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(1, count(player, "Difficulty changed from Normal to Expert!"), player.standInMessages::toString);
        assertTrue(done(player, "expert"));
        // Raising straight to expert does not grant the hard advancement at that point.
        assertFalse(done(player, "hard"));

        game.command("/lr set hard AnnRaise");
        for (int i = 0; i < 10; i++) game.tick();
        // Lowering from expert to hard sends no "to Hard!" message.
        assertFalse(player.standInMessages.stream().anyMatch(m -> m.endsWith("to Hard!")), player.standInMessages::toString);

        game.server.m_6846_().standInLogout(player);
        player = login("AnnRaise");
        assertEquals(1, count(player, "Your difficulty: Hard"));
        // The hard advancement is granted at the next login.
        assertTrue(done(player, "hard"));
        assertFalse(done(player, "nightmare"));
        game.server.m_6846_().standInLogout(player);
    }
}
