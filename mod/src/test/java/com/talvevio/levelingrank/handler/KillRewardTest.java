/*
 * Checks kill rewards. The killer gains points from the mob's health and difficulty, and the kill
 * counts toward the active kill mission of the killer and of nearby allies who share that mission.
 * Players are logged in at chosen positions with a difficulty that picks their mission, and each
 * is made strong so one huge hit kills. Kills are dealt straight through the damage call with
 * player, arrow or tamed-mob sources, so the credit can come through owners. Every player is
 * logged out in a finally block.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Kills give the killer points by the mob's health and difficulty, and count for the kill missions of the killer and nearby allies. */
class KillRewardTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer player(String name, int difficulty, double x, double z) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        data(player).setCurrentDifficulty(difficulty);
        player.m_6021_(x, 64, z);
        // Every player is made strong so his hits kill.
        return strong(player);
    }

    /** Past the part-002 armour score of monsters, so the hits land. */
    private static <T extends LivingEntity> T strong(T attacker) {
        // The base pierce of 1e6 goes past any armour score; the method returns the same entity so
        // it can wrap spawn calls.
        attacker.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1e6);
        return attacker;
    }

    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(overworld);
        mob.m_6034_(x, 64, z);
        overworld.m_7967_(mob);
        return mob;
    }

    private static ILevelDifficultyData data(ServerPlayer player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    @Test
    void aKillGivesPointsAndCountsForTheMission() {
        try {
            ServerPlayer hunter = player("KillHunter", 1, 26000.5, 26000.5);
            // At difficulty 1 (Hard) the active mission asks for skeletons.
            assertEquals("minecraft:skeleton", data(hunter).getActiveRequiredEntityId());
            Mob skeleton = spawn(EntityType.SKELETON, 26001, 26001);
            // A damage of 1e9 kills in one call.
            skeleton.m_6469_(hunter.damageSources().playerAttack(hunter), 1e9f);
            assertFalse(skeleton.m_6084_());
            // 2 points come from 20 health and 5 from the mob's Hard difficulty.
            assertEquals(2 + 5, data(hunter).getCurrentXPoints(), "20 health gives 2, a Hard mob 5 more");
            assertEquals(1, data(hunter).getActiveKillCount());
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }

    @Test
    void creditGoesToShootersOwnersAndAlliesNearbyOnTheSameMission() {
        try {
            ServerPlayer hunter = player("KillShooter", 1, 27000.5, 27000.5);
            // The ally stands about 42 blocks from the kill, within 48; far is about 58 away.
            ServerPlayer ally = player("KillAlly", 1, 27030.5, 27030.5);
            ServerPlayer far = player("KillFar", 1, 27060.5, 27000.5);
            // The zombie hunter is close by, but difficulty 0 gives him another mission, so the
            // skeleton doesn't count for him.
            ServerPlayer zombieHunter = player("KillZombieHunter", 0, 27010.5, 27000.5);

            AbstractArrow arrow = EntityType.ARROW.m_20615_(overworld);
            arrow.setOwner(hunter);
            // The arrow's owner is the hunter, so the shot credits him with the full 7 points.
            spawn(EntityType.SKELETON, 27002, 27000).m_6469_(overworld.damageSources().arrow(arrow, hunter), 1e9f);
            assertEquals(7, data(hunter).getCurrentXPoints());
            assertEquals(1, data(hunter).getActiveKillCount());
            assertEquals(1, data(ally).getActiveKillCount(), "an ally within 48 blocks on the same mission");
            assertEquals(0, data(ally).getCurrentXPoints(), "allies get no points");
            assertEquals(0, data(far).getActiveKillCount());
            assertEquals(0, data(zombieHunter).getActiveKillCount());

            TamableAnimal wolf = strong(spawn(EntityType.WOLF, 27001, 27001));
            // Taming makes the hunter the wolf's owner, so the wolf's kill is credited to him.
            wolf.tame(hunter);
            spawn(EntityType.SKELETON, 27002, 27000).m_6469_(overworld.damageSources().mobAttack(wolf), 1e9f);
            assertEquals(14, data(hunter).getCurrentXPoints());
            assertEquals(2, data(hunter).getActiveKillCount());

            // A pig is no enemy, so the kill adds no points.
            spawn(EntityType.PIG, 27002, 27000).m_6469_(hunter.damageSources().playerAttack(hunter), 1e9f);
            assertEquals(14, data(hunter).getCurrentXPoints(), "no points for a mob that is no enemy");

            Mob dragon = spawn(EntityType.ENDER_DRAGON, 27002, 27000);
            dragon.m_6469_(hunter.damageSources().playerAttack(hunter), 1e9f);
            assertFalse(dragon.m_6084_());
            // 200 health gives 20, Nightmare adds 12, and the boss factor of 1.5 makes 32 × 1.5 =
            // 48. The total becomes 14 + 48 = 62.
            assertEquals(14 + (int) ((20 + 12) * 1.5), data(hunter).getCurrentXPoints(), "a Nightmare boss of 200 health");
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }
}
