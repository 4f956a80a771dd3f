/*
 * Checks the player level on a running server: kill XP from zombies levels the player up, the
 * armour score rises by 40 per level over a base of 37, and the level reaches client copies and
 * survives relogin and both kinds of respawn. Players from login stand apart on the x axis and are
 * all logged out after each test; the dev player's level and XP are restored in a finally block.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.attribute.ModAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The player's level and XP, synced to the clients and kept over respawn and relogin. */
class PlayerLevelTest {
    private final Singleplayer game = Singleplayer.get();

    /**
     * Every player made by login, logged out by logout after each test.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    @AfterEach
    void logout() {
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    private ServerPlayer login(String name, double x) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.m_6021_(x, 64, 0);
        game.tick(); // a player who never moved counts as AFK
        return player;
    }

    private static ILevelData data(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** The player hits a zombie, which then dies: its kill XP goes to the player. */
    private void killZombie(ServerPlayer player) {
        LivingEntity zombie = EntityType.ZOMBIE.m_20615_(player.m_284548_());
        zombie.m_6021_(player.m_20185_(), 64, 2);
        player.m_284548_().m_7967_(zombie);
        zombie.m_6469_(player.damageSources().playerAttack(player), 1);
        zombie.m_6074_();
    }

    @Test
    void killXpLevelsUpWithArmourScoreAndMilestones() {
        ServerPlayer player = login("LevelUpPlayer", 30000);
        data(player).setLevel(29);
        // At level 29 the next level needs 1067 + 28 * 448 = 13611 XP.
        assertEquals(1067 + 28 * 448, data(player).getXPForNextLevel());
        // One XP short, so any kill XP pushes the player to level 30.
        data(player).setXP(data(player).getXPForNextLevel() - 1);
        killZombie(player);
        assertEquals(30, data(player).getLevel());
        // The extra XP carries into level 30 without reaching level 31.
        assertTrue(data(player).getXP() > 0 && data(player).getXP() < data(player).getXPForNextLevel());
        // 37 + 40 * 30 = 1237.
        assertEquals(37 + 40 * 30, player.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_());
        assertTrue(player.standInMessages.containsAll(List.of("Level reached: 30", "Your rarity pool has been updated:",
                "Uncommon: 50.0%", "Rare: 45.0%", "Epic: 5.0%")), player.standInMessages::toString);

        // At the cap the level shows as MAX and kill XP is discarded.
        data(player).setLevel(LevelData.getMaxLevel());
        assertTrue(player.standInMessages.contains("Level reached: MAX"));
        int xp = data(player).getXP();
        killZombie(player);
        assertEquals(LevelData.getMaxLevel(), data(player).getLevel());
        assertEquals(xp, data(player).getXP());
    }

    @Test
    void levelReachesOtherClientsAndSurvivesRespawnAndRelogin() {
        ServerPlayer other = login("SyncedPlayer", 30100);
        data(other).setXP(data(other).getXPForNextLevel() - 1);
        killZombie(other);
        assertEquals(2, data(other).getLevel());
        // The Player found through f_91073_ for the same UUID must also show level 2, so the sync
        // reached the client side.
        Player copy = Minecraft.m_91087_().f_91073_.m_46003_(other.m_20148_());
        assertEquals(2, data(copy).getLevel());
        int xp = data(other).getXP();
        // remove(0) takes the old player out of the list so logout does not log it out twice;
        // login adds the new one.
        game.server.m_6846_().standInLogout(players.remove(0));
        other = login("SyncedPlayer", 30100);
        assertEquals(2, data(other).getLevel());
        assertEquals(xp, data(other).getXP());
        assertEquals(37 + 40 * 2, other.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_()); // the level's modifier is saved with the player

        ServerPlayer dev = game.player();
        // Dev is shared across tests, so the level and XP are saved first and put back in finally.
        int level = data(dev).getLevel(), devXp = data(dev).getXP();
        try {
            data(dev).setLevel(7);
            // m_11236_ returns a new player object, so dev is reassigned and later checks, and the
            // finally block, use the new one.
            dev = game.server.m_6846_().m_11236_(dev, false);
            assertEquals(7, data(dev).getLevel());
            // The player reached through f_91074_ shows level 7 as well.
            assertEquals(7, data(Minecraft.m_91087_().f_91074_).getLevel());
            assertEquals(37 + 40 * 7, dev.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_());
            dev = game.server.m_6846_().m_11236_(dev, true); // the return from the End
            assertEquals(37 + 40 * 7, dev.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_());
        } finally {
            data(dev).setLevel(level);
            data(dev).setXP(devXp);
        }
    }
}
