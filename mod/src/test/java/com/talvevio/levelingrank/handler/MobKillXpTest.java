/*
 * Tests the XP given for killing mobs. The base value grows with the mob's max health. It is then
 * scaled by the gap between the killer's and the mob's level, by the daily bonus and by the
 * dimension. A mob hit by two players credits each of them. Pigs and armour stands give nothing,
 * and players who never moved get XP only from bosses. A last test checks that a player who logged
 * out is not kept alive by the AFK tracking. Players are collected in `players` and logged out
 * after each test.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.events.DailyXPBonusHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** XP for killing mobs: mob health, level difference, daily and dimension bonus; AFK players get none. */
class MobKillXpTest {
    private final Singleplayer game = Singleplayer.get();

    private final List<ServerPlayer> players = new ArrayList<>();

    @AfterEach
    void logout() {
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    /**
     * With `moved` set, a tick follows the teleport so the move is registered and the player does
     * not count as never having moved.
     */
    private ServerPlayer login(String name, double x, boolean moved) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.m_6021_(x, 64, 0);
        if (moved) game.tick();
        return player;
    }

    private static ILevelData data(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    private static LivingEntity spawn(EntityType<? extends LivingEntity> type, ServerPlayer near) {
        LivingEntity mob = type.m_20615_(near.m_284548_());
        // The mob spawns at the player's x, two blocks off on z.
        mob.m_6021_(near.m_20185_(), 64, 2);
        near.m_284548_().m_7967_(mob);
        return mob;
    }

    /** Each player hits the mob; then it dies. */
    private static void kill(LivingEntity mob, ServerPlayer... attackers) {
        // A 1-point hit from each player records every one of them as an attacker before the mob
        // dies.
        for (ServerPlayer p : attackers) mob.m_6469_(p.damageSources().playerAttack(p), 1);
        mob.m_6074_();
    }

    @Test
    void killXpScalesWithHealthLevelGapDailyBonusAndDimension() {
        int bonus = DailyXPBonusHandler.getCurrentXPBonus();
        boolean ultra = DailyXPBonusHandler.isUltraSpecialMiningDay();
        ServerPlayer weak = login("XpWeak", 31000, true), strong = login("XpStrong", 31000, true);
        try {
            // A daily bonus of 200 doubles every kill below.
            DailyXPBonusHandler.forceSetEvent(200, false);
            // The strong player is set to level 9 before the spawn, so the zombie takes level 9.
            // He is then raised to 16 before the kill, which puts him 7 levels above it.
            data(strong).setLevel(9);
            LivingEntity zombie = spawn(EntityType.ZOMBIE, strong); // level 9
            double xp = 10 + zombie.m_21233_() / 20 * 10; // base + 10 per 20 max health
            data(strong).setLevel(16);
            kill(zombie, weak, strong);
            // The weak player is 8 levels below the zombie, so the factor is 1 + 8 × 0.08 = 1.64.
            // With a max health of 20, xp is 20 and he gets ceil(20 × 2 × 1.64) = ceil(65.6) = 66.
            int weakXp = (int) Math.ceil(xp * 2 * 1.64);
            assertEquals(weakXp, data(weak).getXP()); // daily 200%, +8% per level the mob is above
            assertEquals((int) Math.ceil(xp * 2 * 0.3), data(strong).getXP()); // 30% at 7 or more levels below

            weak.setGameMode(GameType.CREATIVE);
            weak.m_8999_(game.server.m_129880_(Level.f_46429_), 31000, 64, 0, 0, 0);
            weak.setGameMode(GameType.SURVIVAL);
            LivingEntity netherZombie = spawn(EntityType.ZOMBIE, weak); // level 1, as the player
            xp = 10 + netherZombie.m_21233_() / 20 * 10;
            kill(netherZombie, weak);
            // The nether adds ×1.5; mob and player share a level, so the gap adds nothing.
            assertEquals(weakXp += (int) Math.ceil(xp * 2 * 1.5), data(weak).getXP());
            kill(spawn(EntityType.PIG, weak), weak);
            kill(spawn(EntityType.ARMOR_STAND, weak), weak);
            // The total is unchanged, so the pig and the armour stand gave no XP.
            assertEquals(weakXp, data(weak).getXP());
        } finally {
            DailyXPBonusHandler.forceSetEvent(bonus, ultra);
        }
    }

    @Test
    void playersWhoNeverMovedGetXpOnlyFromBosses() {
        ServerPlayer idle = login("XpIdle", 31200, false);
        kill(spawn(EntityType.ZOMBIE, idle), idle);
        assertEquals(0, data(idle).getXP());
        assertEquals(1, data(idle).getLevel());
        // The wither is a boss, so the idle player still gains enough XP to level up.
        kill(spawn(EntityType.WITHER, idle), idle);
        assertTrue(data(idle).getLevel() > 1);
    }

    @Test
    void aPlayerWhoLeftIsNotKeptByTheAfkTracker() throws InterruptedException {
        WeakReference<ServerPlayer> left = new WeakReference<>(login("XpLeft", 31400, true));
        // Cleared so `@AfterEach` does not log this player out a second time.
        players.clear();
        game.server.m_6846_().standInLogout(left.get());
        game.tick();
        // Runs up to 20 rounds of collection, 50 ms apart, about a second in all, before requiring
        // the player to be gone.
        for (int i = 0; i < 20 && left.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(left.get());
    }
}
