/*
 * Logs players in at chosen levels, far from other tests, and spawns mobs near them. It then
 * checks what each spawn leaves on the mob: its level; the health, attack, armor-score and pierce
 * bonuses that level gives; the knockback it takes; its first-tick heal and delayed regeneration;
 * its health across a reload; and a tamed wolf's health tied to its owner's level. Every player
 * that login creates is kept in players and logged out after each test.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Mob levels on spawn with their bonuses and behaviour; tamed pets scaled to their owner. */
class MobLevelTest {
    private final Singleplayer game = Singleplayer.get();

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test;
     * login adds to it and logout walks it.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    @AfterEach
    void logout() {
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    private ServerPlayer login(String name, double x, int level) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.m_6021_(x, 64, -90000); // away from where other tests leave difficulty marks
        // The level is set before any spawn, because the mobs spawned next take their level from
        // the players around them.
        data(player).setLevel(level);
        return player;
    }

    /**
     * Throws IllegalStateException instead of yielding null when an entity lacks the level
     * capability, so the test fails at that point.
     */
    private static ILevelData data(LivingEntity entity) {
        return entity.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /**
     * dx shifts the mob along x from the player. A z of -89998 puts it two blocks from the
     * players' -90000. Whether the spawn call succeeded is not checked.
     */
    private static LivingEntity spawn(EntityType<? extends LivingEntity> type, ServerPlayer near, double dx) {
        LivingEntity mob = type.m_20615_(near.m_284548_());
        mob.m_6021_(near.m_20185_() + dx, 64, -89998);
        near.m_284548_().m_7967_(mob);
        return mob;
    }

    private void tickUntil(LivingEntity mob, int tickCount) {
        while (mob.f_19797_ < tickCount) game.tick();
    }

    @Test
    void spawnedMonsterGetsThePlayersLevelWithItsBonuses() {
        ServerPlayer player = login("MobLevelPlayer", 32000, 8);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, player, 0);
        assertEquals(8, data(zombie).getLevel());
        // The same entity id, read from the client's level, must also show 8, so the level has
        // reached the client.
        assertEquals(8, data((LivingEntity) Minecraft.m_91087_().f_91073_.m_6815_(zombie.m_19879_())).getLevel());
        AttributeInstance health = zombie.m_21051_(Attributes.f_22276_), attack = zombie.m_21051_(Attributes.f_22281_);
        // The health bonus is the modifier found under a UUID made from "levelingrank_hp_bonus":
        // 20 × 0.05 × 8 = 8 extra points.
        assertEquals(20 * 0.05 * 8, health.m_22111_(UUID.nameUUIDFromBytes("levelingrank_hp_bonus".getBytes())).m_22218_(), 1e-9);
        // Attack is multiplied rather than added to: base × (1 + 0.05 × 8) = base × 1.4.
        assertEquals(attack.m_22115_() * (1 + 0.05 * 8), attack.m_22135_(), 1e-9);
        // Armor score is 37 + 17 × 8 = 173; pierce on the next line is 148 × 8 = 1184.
        assertEquals(37 + 17 * 8, zombie.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_());
        assertEquals(148 * 8, zombie.m_21051_(ModAttributes.PIERCE.get()).m_22135_());
    }

    @Test
    void levelComesFromTheStrongestNearbyOrNearestPlayerWithinTheJsonRange() {
        // The two players are 80 blocks apart in x. The zombie at weak + 120 stands 120 from weak
        // and 200 from strong, outside 64 of both.
        ServerPlayer strong = login("MobLevelStrong", 32200, 40), weak = login("MobLevelWeak", 32280, 7);
        assertEquals(30, data(spawn(EntityType.ZOMBIE, strong, 0)).getLevel()); // 40 + 5, cut to the JSON max
        assertEquals(7, data(spawn(EntityType.ZOMBIE, weak, 120)).getLevel()); // nobody within 64: the nearest
        assertTrue(data(spawn(EntityType.BLAZE, weak, 0)).getLevel() >= 20); // the JSON min
    }

    @Test
    void knockbackFirstTickHealAndRegeneration() {
        ServerPlayer player = login("MobKnockPlayer", 32400, 1);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, player, 3), wither = spawn(EntityType.WITHER, player, 3);
        // Each hit deals 1 damage from 3 blocks off in x, enough to trigger knockback without
        // killing.
        zombie.m_6469_(player.damageSources().playerAttack(player), 1);
        wither.m_6469_(player.damageSources().playerAttack(player), 1);
        assertEquals(0.2, Math.hypot(zombie.getDeltaMovement().x, zombie.getDeltaMovement().z), 1e-6); // half of 0.4
        assertEquals(0, wither.getDeltaMovement().x); // bosses take none

        // Part 001's difficulty multiplier may land after the spawn heal (same event, either order)
        float before = zombie.m_21223_();
        zombie.m_6469_(zombie.damageSources().generic(), 5);
        assertEquals(before - 5, zombie.m_21223_());
        // The mob's own tick counter decides when the loop stops; by its tick 1 the heal has run.
        tickUntil(zombie, 1);
        float max = zombie.m_21233_();
        assertEquals(max, zombie.m_21223_()); // healed on its first tick
        zombie.m_6469_(zombie.damageSources().generic(), 5);
        tickUntil(zombie, 1200);
        assertEquals(max - 5, zombie.m_21223_()); // no regeneration within 1200 ticks of a hit
        tickUntil(zombie, 1220);
        // The hit landed near tick 1, so between ticks 1200 and 1220 exactly one regeneration of
        // 3% of max lands. With a max of 20 that is 15 + 0.6 = 15.6.
        assertEquals(max - 5 + max * 0.03f, zombie.m_21223_(), 1e-4);
    }

    @Test
    void aWoundedMobKeepsItsHealthWhenItsChunkLoadsAgain() {
        ServerPlayer player = login("MobReloadPlayer", 32800, 5);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, player, 3);
        tickUntil(zombie, 1);
        zombie.m_6469_(zombie.damageSources().generic(), 5);
        float wounded = zombie.m_21223_();
        // The reloaded entity is a new object; the old zombie is read afterwards only for its max
        // health.
        LivingEntity loaded = (LivingEntity) player.m_284548_().standInReload(zombie);
        tickUntil(loaded, 1); // its tick count starts again from 0
        // The wound must survive the reload and must not be undone by the reloaded mob's
        // first-tick heal.
        assertEquals(wounded, loaded.m_21223_());
        assertEquals(zombie.m_21233_() - 5, loaded.m_21223_());
    }

    @Test
    void tamedWolfHealthFollowsItsOwnersLevel() {
        ServerPlayer owner = login("WolfOwner", 32600, 10);
        TamableAnimal wolf = (TamableAnimal) spawn(EntityType.WOLF, owner, 1);
        owner.standInTame(wolf);
        tickUntil(wolf, 20);
        // The wolf's base health of 8 is scaled by the owner's level 10: 8 × 1.5 = 12. The 20
        // ticks give the pet scaling time to run.
        assertEquals(8 * (1 + 0.05 * 10), wolf.m_21172_(Attributes.f_22276_), 1e-9);
    }
}
