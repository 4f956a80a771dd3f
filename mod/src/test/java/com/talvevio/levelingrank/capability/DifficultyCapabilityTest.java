/*
 * Exercises the difficulty capability across logout, login, death and respawn on a running server,
 * reading it both from the live player and from the per-player tag that DifficultyWorldData keeps
 * for the overworld. State is changed through /lr commands and by killing mobs with the kill
 * helper, and each test logs its players out at the end. The third test rewrites the difficulty
 * requirements file and turns the challenge event off, restoring both in finally.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.config.ChallengeEventConfig;
import com.talvevio.levelingrank.data.DifficultyWorldData;
import com.talvevio.levelingrank.ldifficulty.DifficultyRequirements;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The player's difficulty capability: kept with the player and in the overworld's world data, copied on respawn. */
class DifficultyCapabilityTest {
    private final Singleplayer game = Singleplayer.get();

    private ServerPlayer login(String name) {
        return game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
    }

    private static ILevelDifficultyData data(ServerPlayer player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    private CompoundTag worldData(ServerPlayer player) {
        return DifficultyWorldData.get(game.server.m_129783_()).loadPlayer(player.m_20148_());
    }

    @Test
    void difficultySurvivesLogoutAndLogin() {
        ServerPlayer player = login("CapRelog");
        game.command("/lr set expert CapRelog");
        game.command("/lr addpoints 42 CapRelog");
        game.server.m_6846_().standInLogout(player);
        // After logout the world data's tag already holds the Expert difficulty, 2.
        assertEquals(2, worldData(player).m_128451_("currentDifficulty"));

        ServerPlayer again = login("CapRelog");
        // A new player object, so the values below must come from saved data rather than the old
        // instance.
        assertNotSame(player, again);
        assertEquals(2, data(again).getCurrentDifficulty());
        assertEquals(42, data(again).getCurrentXPoints());
        assertEquals("minecraft:spider", data(again).getActiveRequiredEntityId());
        game.server.m_6846_().standInLogout(again);
    }

    @Test
    void worldDataFollowsTicksDeathAndRespawn() {
        ServerPlayer player = login("CapRespawn");
        player.m_6021_(30000.5, 64, 30000.5);
        game.command("/lr set hard CapRespawn");
        kill(player, EntityType.SKELETON);
        int points = data(player).getCurrentXPoints();
        assertTrue(points > 0);
        assertEquals(0, worldData(player).m_128451_("currentXPoints"), "not saved before the 100th tick");
        while (player.f_19797_ % 100 != 0 || player.f_19797_ == 0) game.tick();
        assertEquals(points, worldData(player).m_128451_("currentXPoints"));

        kill(player, EntityType.SKELETON);
        player.m_6074_();
        // The second skeleton gives the same points again, so twice the first amount is expected,
        // saved at death without waiting for the 100-tick save.
        assertEquals(2 * points, worldData(player).m_128451_("currentXPoints"), "saved at death");
        ServerPlayer respawned = game.server.m_6846_().m_11236_(player, false);
        assertEquals(1, data(respawned).getCurrentDifficulty());
        assertEquals(2 * points, data(respawned).getCurrentXPoints());
        // Both skeleton kills count toward the active mission, and that count survives the
        // respawn.
        assertEquals(2, data(respawned).getActiveKillCount());
        game.server.m_6846_().standInLogout(respawned);
    }

    @Test
    void theNextKillMissionStartsFromZeroWhenItNamesTheSameEntity() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/difficulty_requirements.json");
        String text = Files.readString(file);
        try {
            // Every minecraft:skeleton in the file's text becomes minecraft:zombie; finally writes
            // the original text back and reloads.
            Files.writeString(file, text.replace("minecraft:skeleton", "minecraft:zombie")); // Expert asks for zombies as Hard does
            DifficultyRequirements.reloadConfig();
            ChallengeEventConfig.ENABLED.set(false); // the crystal advances at once
            ServerPlayer player = login("CapMission");
            player.m_6021_(32000.5, 64, 32000.5);
            game.tick(); // the mission for Hard is set a tick after login
            game.command("/lr maxpoints CapMission");
            // These five kills fall under the mission in force before the crystal is used.
            for (int i = 0; i < 5; i++) kill(player, EntityType.ZOMBIE);
            ItemStack crystal = new ItemStack(ModItems.HARD_CRYSTAL.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
            player.f_8941_.useItem(player, player.m_9236_(), crystal, InteractionHand.MAIN_HAND);
            for (int i = 0; i < 60; i++) game.tick();
            assertEquals(1, data(player).getCurrentDifficulty());
            assertEquals("minecraft:zombie", data(player).getActiveRequiredEntityId());
            // The new mission names the same entity, yet its count starts at 0 instead of keeping
            // the earlier five kills.
            assertEquals(0, data(player).getActiveKillCount());
            game.server.m_6846_().standInLogout(player);
        } finally {
            ChallengeEventConfig.ENABLED.set(true);
            Files.writeString(file, text);
            DifficultyRequirements.reloadConfig();
        }
    }

    private static void kill(ServerPlayer player, EntityType<? extends Mob> type) {
        // Pierce of 1e6 and 1000 damage make each call a kill credited to the player, with the mob
        // spawned one block along x.
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1e6); // past the mob's armour score (part 002)
        Mob mob = type.m_20615_(player.m_284548_());
        mob.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_284548_().m_7967_(mob);
        mob.m_6469_(player.damageSources().playerAttack(player), 1000);
    }
}
