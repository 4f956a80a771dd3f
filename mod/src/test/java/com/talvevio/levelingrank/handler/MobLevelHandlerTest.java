/*
 * Drives one player's mob spawn and one kill through MobLevelHandler in the shared Singleplayer
 * game. The player gets difficulty 2 and level 8, and a zombie that appears near him must carry
 * both values and the health they produce. A single hit from him must then kill it and raise his
 * difficulty points and his level XP. The try/finally logs him out even when an assertion fails,
 * so later tests in the same game don't find him online.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** MobLevelHandler: one spawn and one death each reach the difficulty feature (001) and the level feature (002). */
class MobLevelHandlerTest {
    private final Singleplayer game = Singleplayer.get();

    @Test
    void spawnScalesByDifficultyAndLevelAndDeathPaysPointsAndXp() {
        // The UUID is built from the name's bytes, so every run logs in the same identity.
        ServerPlayer player = game.server.m_6846_().standInLogin("MobScaler", UUID.nameUUIDFromBytes("MobScaler".getBytes()));
        try {
            ILevelDifficultyData difficulty = player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
            ILevelData level = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
            // Both values are set before the zombie exists, because the assertions below expect
            // the spawn to copy exactly 2 and 8 from him.
            difficulty.setCurrentDifficulty(2);
            level.setLevel(8);
            player.m_6021_(2000.5, 64, 2000.5);
            // A held item with pierce, so the player's hit gets through the zombie's armor score.
            ItemStack piercing = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:iron_ingot")));
            // A tag value of 1.0e6 is far above any armor score the level-8 zombie could get, so
            // the 1000 damage below gets through.
            piercing.m_41784_().m_128347_("WeaponPierce", 1.0e6);
            player.setItemInHand(InteractionHand.MAIN_HAND, piercing);
            game.tick();

            ServerLevel overworld = game.server.m_129783_();
            Monster zombie = EntityType.ZOMBIE.m_20615_(overworld);
            zombie.m_6021_(2003, 64, 2000);
            assertTrue(overworld.m_7967_(zombie));
            // The spawn difficulty is read from the zombie's persistent NBT and the level from its
            // capability. On the next line, orElse(0) turns a missing capability into a failing 0
            // rather than an exception.
            assertEquals(2, zombie.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
            assertEquals(8, zombie.getCapability(LevelDataProvider.LEVEL_CAPABILITY).map(ILevelData::getLevel).orElse(0));
            // The health check waits one tick after the spawn.
            game.tick();
            // The level bonus adds to the base; the difficulty multiplier applies to the total (Minecraft's attribute formula).
            double health = (20 + 20 * LevelingRankConfig.LIFE_BONUS_SCALE.get() * 8) * DifficultyManager.getHealthMultiplier(2);
            assertEquals(health, zombie.m_21233_(), 0.01);

            // These snapshots are taken just before the kill, so the checks below count only what
            // this kill adds.
            int points = difficulty.getCurrentXPoints(), xp = level.getXP();
            zombie.m_6469_(overworld.damageSources().playerAttack(player), 1000);
            assertFalse(zombie.m_6084_());
            assertTrue(difficulty.getCurrentXPoints() > points, "difficulty points for the kill");
            // A kill can carry XP over into a new level, so a higher level passes as well as more
            // XP.
            assertTrue(level.getLevel() > 8 || level.getXP() > xp, "level XP for the kill");
        } finally {
            game.server.m_6846_().standInLogout(player);
        }
    }
}
