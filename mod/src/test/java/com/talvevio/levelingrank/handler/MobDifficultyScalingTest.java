/*
 * Tests how a mob gets its difficulty when it joins a level, and how that difficulty then scales
 * it. The value is stored in the mob's persistent data under `levelingrank_difficulty`. It then
 * sets a multiply-total max-health modifier and attack damage, and for bosses an armour modifier
 * and effects. The sources covered are the entity JSON, each dimension's minimum, players nearby,
 * and a fallback to the highest difficulty among the level's players. Tests spawn at widely spaced
 * coordinates, so chunks marked by one test don't affect another. Every player made by `player()`
 * is kept in `players` and logged out in `finally`.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Mobs take their difficulty on spawn (entity JSON, dimension minimum, nearby players), then health, damage, boss armour and effects. */
class MobDifficultyScalingTest {
    /**
     * Fixed UUIDs of the modifiers the mod adds, used to look those modifiers up on a mob.
     */
    private static final UUID HEALTH_MULTIPLIER = UUID.fromString("8d43f1f2-3e8d-4a1c-9a7c-111111111111");
    private static final UUID BOSS_ARMOR = UUID.fromString("8d43f1f2-3e8d-4a1c-9a7c-333333333333");
    private final Singleplayer game = Singleplayer.get();
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A player of the given difficulty, standing at x/z in that dimension. */
    private ServerPlayer player(String name, int difficulty, ResourceKey<Level> dimension, double x, double z) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        // Moves the player into the given dimension at y 64.
        player.m_8999_(game.server.m_129880_(dimension), x, 64, z, 0, 0);
        return player;
    }

    private Mob spawn(EntityType<? extends Mob> type, ResourceKey<Level> dimension, double x, double z) {
        ServerLevel level = game.server.m_129880_(dimension);
        Mob mob = type.m_20615_(level);
        mob.m_6034_(x, 64, z);
        // Fails if the level refuses the mob, so later checks never run on a mob that never
        // joined.
        assertTrue(level.m_7967_(mob));
        return mob;
    }

    private static int difficulty(Mob mob) {
        // Fails with the mob's description if no difficulty was stored.
        assertTrue(mob.getPersistentData().m_128441_("levelingrank_difficulty"), mob::toString);
        return mob.getPersistentData().m_128451_("levelingrank_difficulty");
    }

    private void logoutAll() {
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    @Test
    void aMobSpawningNearAPlayerTakesItsDifficultyAndStats() {
        try {
            // The zombie below spawns 1.5 blocks from this Expert player on each axis, well within
            // range.
            player("ScaleExpert", 2, Level.f_46428_, 20000.5, 20000.5);
            Mob zombie = spawn(EntityType.ZOMBIE, Level.f_46428_, 20002, 20002);
            assertEquals(2, difficulty(zombie));
            assertEquals(2, zombie.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
            AttributeModifier health = zombie.m_21051_(Attributes.f_22276_).m_22111_(HEALTH_MULTIPLIER);
            assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, health.m_22217_());
            // `MULTIPLY_TOTAL` scales by 1 + amount, so 5.0 gives the six-fold Expert health.
            assertEquals(5.0, health.m_22218_(), 1e-9, "Expert health multiplier 6.0");
            // The expected 7.5 is 3 times the Expert multiplier of 2.5.
            assertEquals(3 * 2.5, zombie.m_21172_(Attributes.f_22281_), 1e-9, "Expert damage multiplier 2.5");
            // After a tick the value is read again, to show the multiplier was not applied a
            // second time.
            game.tick();
            assertEquals(20, zombie.m_21172_(Attributes.f_22276_), 1e-9, "the multiplier applies once, on the vanilla base");
            assertEquals(zombie.m_21233_(), zombie.m_21223_(), 1e-6, "healed to the new maximum");
        } finally {
            logoutAll();
        }
    }

    @Test
    void aMobSpawningWithAnAddedMaxHealthKeepsItsBase() {
        ServerLevel overworld = game.server.m_129783_();
        Mob zombie = EntityType.ZOMBIE.m_20615_(overworld);
        // Adds 10 with `ADDITION` before the spawn; the stored base must still be 20, without this
        // bonus.
        zombie.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier(UUID.randomUUID(), "spawn bonus", 10, AttributeModifier.Operation.ADDITION));
        zombie.m_6034_(-41000, 64, 41000);
        assertTrue(overworld.m_7967_(zombie));
        assertEquals(20, zombie.getPersistentData().m_128459_("levelingrank_base_health"), 1e-9);
        game.tick();
        assertEquals(20, zombie.m_21172_(Attributes.f_22276_), 1e-9);
        zombie.m_146870_();
    }

    @Test
    void aLoweredPlayersFormerMarksExpireWhileHeStays() {
        // The index is emptied every 2400 ticks; keep that rebuild out of the wait below.
        while (game.server.m_129921_() % 2400 < 10 || game.server.m_129921_() % 2400 > 1800) game.tick();
        try {
            ServerPlayer player = player("ScaleLowered", 3, Level.f_46428_, 26000.5, 26000.5);
            // The 41 ticks let this Nightmare player's marks enter the index.
            for (int i = 0; i < 41; i++) game.tick();
            assertEquals(3, difficulty(spawn(EntityType.ZOMBIE, Level.f_46428_, 26002, 26002)));
            player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(1);
            // The player stays in place for 400 ticks at difficulty 1, long enough for his
            // Nightmare marks to expire.
            for (int i = 0; i < 400; i++) game.tick();
            assertEquals(1, difficulty(spawn(EntityType.ZOMBIE, Level.f_46428_, 26002, 26002)));
        } finally {
            logoutAll();
        }
    }

    @Test
    void minimumsNearbyPlayersAndTheLevelFallback() {
        try {
            // Entity JSON: the dragon is a Nightmare boss, wherever it spawns; bosses get the armour floor and effects.
            Mob dragon = spawn(EntityType.ENDER_DRAGON, Level.f_46428_, 21000, 21000);
            assertEquals(3, difficulty(dragon));
            // An amount of 12.0 means thirteen-fold health.
            assertEquals(12.0, dragon.m_21051_(Attributes.f_22276_).m_22111_(HEALTH_MULTIPLIER).m_22218_(), 1e-9, "boss multiplier 13.0");
            // The boss armour amount is 18 / 4 = 4.5.
            assertEquals(18 / 4.0, dragon.m_21051_(Attributes.f_22284_).m_22111_(BOSS_ARMOR).m_22218_(), 1e-9);
            assertFalse(dragon.m_21220_().isEmpty());
            // Effects are stored as a list of compound tags, NBT type 10, with one entry per
            // active effect.
            assertEquals(dragon.m_21220_().size(), dragon.getPersistentData().m_128437_("levelingrank_effects", 10).size());

            // Dimension minimum: Nightmare in the nether, Nightmare 1 in the end.
            assertEquals(3, difficulty(spawn(EntityType.ZOMBIE, Level.f_46429_, 22000, 22000)));
            assertEquals(4, difficulty(spawn(EntityType.ZOMBIE, Level.f_46430_, 22000, 22000)));

            // Nearby players raise it: within 8 blocks in another chunk, or within 8 chunks; not 17 chunks away.
            player("ScaleNether", 5, Level.f_46429_, 23009.5, 23000.5);
            // The tick lets the new player's presence be recorded before mobs spawn.
            game.tick();
            // At x 23003 the zombie is 6.5 blocks away but in chunk 1437, so the 8-block rule
            // decides.
            assertEquals(5, difficulty(spawn(EntityType.ZOMBIE, Level.f_46429_, 23003, 23000)));
            // 23009 + 128 = 23137 lies in chunk 1446, 8 chunks away, so the player still raises
            // the mob to 5.
            assertEquals(5, difficulty(spawn(EntityType.ZOMBIE, Level.f_46429_, 23009 + 16 * 8, 23000)));
            // 23009 + 272 = 23281 lies in chunk 1455, 17 chunks away, so only the dimension
            // minimum of 3 is left.
            assertEquals(3, difficulty(spawn(EntityType.ZOMBIE, Level.f_46429_, 23009 + 16 * 17, 23000)));

            // A boss spawning first in a chunk does not pass its own minimum on to the next mobs there.
            player("ScaleHard", 1, Level.f_46428_, 24000.5, 24000.5);
            // The dragon takes its own Nightmare value of 3; the zombie after it in the same spot
            // must fall back to the player's 1.
            assertEquals(3, difficulty(spawn(EntityType.ENDER_DRAGON, Level.f_46428_, 24001, 24001)));
            assertEquals(1, difficulty(spawn(EntityType.ZOMBIE, Level.f_46428_, 24002, 24002)));

            // Far from everyone and with no minimum, a mob takes the highest difficulty of the level's players.
            ServerLevel overworld = game.server.m_129783_();
            // The expected value is computed at run time from all living overworld players.
            // Players from earlier tests may still be logged in, so no fixed number would hold.
            int highest = overworld.m_6907_().stream().filter(p -> p.m_6084_()).mapToInt(p -> p.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                    .map(d -> d.getCurrentDifficulty()).orElse(0)).max().orElse(0);
            assertEquals(highest, difficulty(spawn(EntityType.ZOMBIE, Level.f_46428_, -25000, -25000)));
        } finally {
            logoutAll();
        }
    }
}
