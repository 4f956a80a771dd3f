package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.data.DifficultyWorldData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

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
        assertEquals(2, worldData(player).m_128451_("currentDifficulty"));

        ServerPlayer again = login("CapRelog");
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
        killSkeleton(player);
        int points = data(player).getCurrentXPoints();
        assertTrue(points > 0);
        assertEquals(0, worldData(player).m_128451_("currentXPoints"), "not saved before the 100th tick");
        while (player.f_19797_ % 100 != 0 || player.f_19797_ == 0) game.tick();
        assertEquals(points, worldData(player).m_128451_("currentXPoints"));

        killSkeleton(player);
        player.m_6074_();
        assertEquals(2 * points, worldData(player).m_128451_("currentXPoints"), "saved at death");
        ServerPlayer respawned = game.server.m_6846_().m_11236_(player, false);
        assertEquals(1, data(respawned).getCurrentDifficulty());
        assertEquals(2 * points, data(respawned).getCurrentXPoints());
        assertEquals(2, data(respawned).getActiveKillCount());
        game.server.m_6846_().standInLogout(respawned);
    }

    private static void killSkeleton(ServerPlayer player) {
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1e6); // past the skeleton's armour score (part 002)
        Mob skeleton = EntityType.SKELETON.m_20615_(player.m_284548_());
        skeleton.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_284548_().m_7967_(skeleton);
        skeleton.m_6469_(player.damageSources().playerAttack(player), 1000);
    }
}
