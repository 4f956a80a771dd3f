/*
 * Logs a second player in two blocks from Dev, sets them to hard and has them use a hard crystal,
 * then ticks the server through the challenge's cast and preparation into its waves. Dev's
 * rendered HUD must show the remaining time. Logging the challenger out must then clear that time
 * line within one tick.
 */
package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** A challenge started beside Dev shows its remaining time on Dev's HUD, and the HUD clears when it ends. */
class ChallengeTimerHudTest {
    private final Singleplayer game = Singleplayer.get();

    /**
     * Matches by prefix, so any remaining-time value still counts as a time line.
     */
    private boolean hudShows(String prefix) {
        return Minecraft.m_91087_().standInRenderFrame().stream().anyMatch(line -> line.startsWith(prefix));
    }

    @Test
    void hudShowsTheTimeOfARunningChallenge() {
        ServerPlayer dev = game.player();
        ServerPlayer player = game.server.m_6846_().standInLogin("HudNeighbour", UUID.nameUUIDFromBytes("HudNeighbour".getBytes()));
        player.m_8999_(dev.m_284548_(), dev.m_20185_() + 2, dev.m_20186_(), dev.m_20189_(), 0, 0);
        game.command("lr set hard HudNeighbour");
        ItemStack crystal = new ItemStack(ModItems.HARD_CRYSTAL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        player.f_8941_.useItem(player, player.m_9236_(), crystal, InteractionHand.MAIN_HAND);
        // 60 + 100 + 25 = 185 ticks; the 25 wave ticks are 1.25 seconds at 20 ticks per second, so
        // a fifteen-minute timer reads 14:59.
        for (int i = 0; i < 60 + 100 + 25; i++) game.tick(); // cast, preparation, then the waves
        assertTrue(hudShows("Time: 14:59"), Minecraft.m_91087_().standInRenderFrame()::toString);

        // The logout ends the challenge; one tick is enough for the HUD line to go.
        game.server.m_6846_().standInLogout(player);
        game.tick();
        assertFalse(hudShows("Time: "));
    }
}
