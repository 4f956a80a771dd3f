/*
 * Drives the arena challenge end to end on a running single-player server. Test players cast
 * crystals at x coordinates hundreds of blocks apart, the game is ticked forward, and outcomes are
 * read from action-bar and chat messages, rendered client frames and tagged mobs. Tests change
 * ChallengeEventConfig values and restore them in finally blocks, and every player made by login
 * is logged out after each test. Timing rests on cast and startReplay: 60 ticks of casting, then
 * 101 for preparation.
 */
package com.talvevio.levelingrank.arena;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.ChallengeEventConfig;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

/** The arena challenge a crystal starts: preparation, waves, boss, boss bar, victory; and the ways it fails. */
class ChallengeEventTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();
    /**
     * UUIDs of every player made by login, including those from startReplay, so logout can find
     * any still online after each test.
     */
    private final List<UUID> logins = new ArrayList<>();

    private ServerPlayer login(String name, int x) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        logins.add(player.m_20148_());
        player.m_8999_(overworld, x, 64, 0, 0, 0);
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1000); // a strong weapon's pierce (part 002), so hits do damage
        game.tick();
        return player;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    /**
     * Keeps only action-bar messages sent since index from and strips their prefix: "[action bar]"
     * is 12 characters, so substring(13) also drops the space after it, turning "[action bar] Go!"
     * into "Go!".
     */
    private static List<String> actionBar(ServerPlayer player, int from) {
        return player.standInMessages.subList(from, player.standInMessages.size()).stream().filter(m -> m.startsWith("[action bar]")).map(m -> m.substring(13)).toList();
    }

    /** Holds the crystal for its whole cast. */
    private void cast(ServerPlayer player, ItemStack crystal) {
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        player.f_8941_.useItem(player, player.m_9236_(), crystal, InteractionHand.MAIN_HAND);
        ticks(60);
    }

    /** A player who replays the hard challenge (already unlocked: no requirement), through preparation into the waves. */
    private ServerPlayer startReplay(String name, int x) {
        ServerPlayer player = login(name, x);
        game.command("lr set hard " + name);
        cast(player, new ItemStack(ModItems.HARD_CRYSTAL.get()));
        // The preparation message announces 5 seconds, 100 ticks at 20 per second; one more tick
        // lets the first wave spawn, which the assertion below requires.
        ticks(101);
        assertFalse(eventMobs(player).isEmpty());
        return player;
    }

    /**
     * Only the x distance is compared, within 80 blocks; because test players stand hundreds of
     * blocks apart, each test counts only its own mobs.
     */
    private List<LivingEntity> eventMobs(ServerPlayer near) {
        return StreamSupport.stream(near.m_284548_().m_8583_().spliterator(), false)
                .filter(e -> e instanceof LivingEntity l && l.m_6084_() && e.getPersistentData().m_128441_(ChallengeEventManager.EVENT_MOB_KEY)
                        && Math.abs(e.m_20185_() - near.m_20185_()) < 80 && e.m_9236_() == overworld)
                .map(e -> (LivingEntity) e).toList();
    }

    private static List<String> frame() {
        return Minecraft.m_91087_().standInRenderFrame();
    }

    private void kill(LivingEntity mob, ServerPlayer player) {
        // 100000 damage is far beyond any health here, so the mob dies from an attack credited to
        // player.
        mob.m_6469_(player.m_9236_().damageSources().playerAttack(player), 100000);
    }

    @Test
    void challengeRunsFromPreparationThroughTheBossToVictory() {
        ServerPlayer dev = game.player();
        double devX = dev.m_20185_(), devY = dev.m_20186_(), devZ = dev.m_20189_();
        ServerLevel devLevel = dev.m_284548_();
        // Dev's position and level are saved first; finally puts back Dev and the target of 100,
        // so other tests start from the defaults.
        ChallengeEventConfig.TARGET_KILLS.set(3);
        try {
            // Dev stands 3 blocks from the hero at 6000, close enough to be drawn in; the mob
            // count of 8 below depends on it.
            dev.m_8999_(overworld, 6003, 64, 0, 0, 0);
            ServerPlayer hero = login("ArenaHero", 6000);
            // Maxed points and five zombie kills ready the hero for a first run of the hard
            // challenge, which startReplay skips because its players already hold that difficulty.
            game.command("lr maxpoints ArenaHero");
            for (int i = 0; i < 5; i++) {
                Mob zombie = EntityType.ZOMBIE.m_20615_(overworld);
                zombie.m_6034_(6010, 64, 0);
                overworld.m_7967_(zombie);
                kill(zombie, hero);
            }
            // Index into the hero's messages, so output from login and the kills above cannot
            // match.
            int from = hero.standInMessages.size();
            cast(hero, new ItemStack(ModItems.HARD_CRYSTAL.get()));
            ticks(1);
            assertEquals(List.of("The challenge has started!", "ArenaHero starts a challenge! Prepare yourself: 5 seconds."), actionBar(hero, from));
            assertTrue(eventMobs(hero).isEmpty());

            ticks(100);
            assertTrue(actionBar(hero, from).contains("Go!"));
            // 0/3 comes from TARGET_KILLS at 3; the 18000-tick limit is 15 minutes at 20 ticks per
            // second, and one second has passed, leaving 14:59.
            assertTrue(frame().contains("ArenaHero's challenge: 0/3 (14:59)"), frame()::toString);
            assertEquals(8, eventMobs(hero).size()); // 5 for the activator, 3 more for Dev beside him

            // Killing three of the eight mobs meets the target; one tick later the rest are gone
            // and the boss is announced.
            for (LivingEntity mob : eventMobs(hero).subList(0, 3)) kill(mob, hero);
            ticks(1);
            assertTrue(actionBar(hero, from).contains("The boss is coming!"));
            assertTrue(eventMobs(hero).isEmpty());
            // The prefix 14:5 matches any countdown from 14:50 to 14:59, so the exact tick of the
            // check does not matter.
            assertTrue(frame().stream().anyMatch(l -> l.startsWith("Boss spawning: 14:5")), frame()::toString);

            ticks(60);
            LivingEntity boss = eventMobs(hero).get(0);
            assertEquals("entity.minecraft.zombie Challenge Guardian", boss.m_5446_().getString());
            assertTrue(frame().stream().anyMatch(l -> l.startsWith("entity.minecraft.zombie Challenge Guardian (14:")), frame()::toString);
            ticks(1); // its first tick heals it to full (part 002)
            // Dropping the boss to 70% of its maximum health brings reinforcements; the count of 5
            // includes the boss itself.
            boss.m_21153_(boss.m_21233_() * 0.7f);
            ticks(1);
            assertTrue(actionBar(hero, from).contains("The boss summons reinforcements!"));
            assertEquals(5, eventMobs(hero).size());

            kill(boss, hero);
            ticks(1);
            assertTrue(actionBar(hero, from).contains("Victory! Challenge complete."));
            // Winning with the hard crystal moves the hero to difficulty 1.
            assertEquals(1, hero.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).getCurrentDifficulty());
            // 61 ticks after victory the event is over, its mobs are cleared and neither the boss
            // line nor the timer line is drawn.
            ticks(61);
            assertFalse(ChallengeEventManager.hasActiveEvent(hero));
            assertTrue(eventMobs(hero).isEmpty());
            assertTrue(frame().stream().noneMatch(l -> l.contains("Challenge Guardian") || l.startsWith("Time: ")), frame()::toString);
        } finally {
            ChallengeEventConfig.TARGET_KILLS.set(100);
            game.player().m_8999_(devLevel, devX, devY, devZ, 0, 0);
        }
    }

    @Test
    void leavingDyingTimeUpAndLogoutFailTheChallenge() {
        ServerPlayer far = startReplay("ArenaWanderer", 7000);
        int from = far.standInMessages.size();
        // 7100 is 100 past the replay's spot at 7000; ten ticks are given for the distance check
        // to fail the challenge.
        far.m_8999_(overworld, 7100, 64, 0, 0, 0);
        ticks(10);
        assertTrue(far.standInMessages.subList(from, far.standInMessages.size()).contains("You went too far from the arena. The challenge has failed."));
        // Back at 7000 before counting, because eventMobs searches near the player's own x.
        far.m_8999_(overworld, 7000, 64, 0, 0, 0);
        ticks(1);
        assertTrue(eventMobs(far).isEmpty());
        assertFalse(ChallengeEventManager.hasActiveEvent(far));

        ServerPlayer dying = startReplay("ArenaFallen", 7400);
        dying.m_6074_();
        // Checked with no tick in between, so the failure message is sent within the m_6074_ call.
        assertTrue(dying.standInMessages.contains("You died. The challenge has failed."));
        ServerPlayer traveller = startReplay("ArenaTraveller", 7800);
        traveller.setGameMode(GameType.CREATIVE); // the End asks more than Hard of survival players
        traveller.m_8999_(game.server.m_129880_(Level.f_46430_), 0, 64, 0, 0, 0);
        assertTrue(traveller.standInMessages.contains("You left the dimension. The challenge has failed."));

        // A 20-tick limit makes time run out within the 20 ticks that follow; finally restores
        // 18000, which the first test's 14:59 reading assumes.
        ChallengeEventConfig.EVENT_TIME_LIMIT_TICKS.set(20);
        try {
            ServerPlayer slow = startReplay("ArenaSlowpoke", 8200);
            ticks(20);
            assertTrue(slow.standInMessages.contains("Time is up! The challenge has failed."));
        } finally {
            ChallengeEventConfig.EVENT_TIME_LIMIT_TICKS.set(18000);
        }

        ServerPlayer leaver = startReplay("ArenaLeaver", 8600);
        // The watcher stands at the leaver's x, giving eventMobs a point of reference once the
        // leaver is gone.
        ServerPlayer watcher = login("ArenaWatcher", 8600);
        game.server.m_6846_().standInLogout(leaver);
        ticks(1);
        assertTrue(eventMobs(watcher).isEmpty());
    }

    @Test
    void aBossWhoseChunkUnloadsIsNotABossKilled() {
        // With one target kill, killing any one mob brings on the boss, which is present after the
        // 61 ticks that follow.
        ChallengeEventConfig.TARGET_KILLS.set(1);
        try {
            ServerPlayer player = startReplay("ArenaUnloaded", 9000);
            int from = player.standInMessages.size();
            kill(eventMobs(player).get(0), player);
            ticks(61);
            eventMobs(player).get(0).remove(Entity.RemovalReason.UNLOADED_TO_CHUNK); // the game takes an unloading chunk's entities out of the level
            ticks(2);
            // Two ticks after the removal the challenge must still run and no victory may be
            // reported.
            assertFalse(actionBar(player, from).contains("Victory! Challenge complete."), () -> actionBar(player, from).toString());
            assertTrue(ChallengeEventManager.hasActiveEvent(player));
        } finally {
            ChallengeEventConfig.TARGET_KILLS.set(100);
        }
    }

    @AfterEach
    void logout() {
        // Players already logged out during a test, such as the leaver, are no longer found and
        // are skipped.
        for (UUID uuid : logins) {
            ServerPlayer player = game.server.m_6846_().m_11259_(uuid);
            if (player != null) game.server.m_6846_().standInLogout(player);
        }
    }
}
