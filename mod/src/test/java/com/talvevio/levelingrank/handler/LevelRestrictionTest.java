/*
 * Checks part 002's level gates on mining, using blocks and entering dimensions, as a player meets
 * them in play. login logs in a player at x, uses the /lr command to give him a difficulty high
 * enough for part 001's gates on the same targets, then drops his permission back to 0. Messages
 * are counted exactly, so each refusal must send its requirement once per blocked action. The
 * dimension tests change a config value and restore it in a finally block. @AfterEach logs out
 * every player listed.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Mining, block-use and dimension restrictions by player level, as a player meets them. */
class LevelRestrictionTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();
    private final List<ServerPlayer> players = new ArrayList<>();

    @AfterEach
    void logout() {
        // Every player still listed is logged out, including one replaced by a relog.
        players.forEach(game.server.m_6846_()::standInLogout);
    }

    /** A fresh player at x, of part 001's difficulty (whose own gates on the same blocks and dimensions come first). */
    private ServerPlayer login(String name, int x, String difficulty) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        // The player stands at the centre of a block at y 61, just above the row where place()
        // puts blocks.
        player.m_6021_(x + 0.5, 61, 0.5);
        player.standInPermissionLevel = 2;
        game.server.m_129892_().m_230957_(player.m_20203_(), "/lr set " + difficulty);
        // Permission is raised only for the command, so the player tests as an ordinary player.
        player.standInPermissionLevel = 0;
        return player;
    }

    private static ILevelData data(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    private BlockPos place(Block block, int x) {
        BlockPos pos = new BlockPos(x, 60, 1);
        overworld.setBlockAndUpdate(pos, block.m_49966_());
        return pos;
    }

    private static long count(ServerPlayer player, String message) {
        // Counts exact matches, so repeated or missing messages change the result.
        return player.standInMessages.stream().filter(message::equals).count();
    }

    @Test
    void miningABlockNeedsItsLevel() {
        ServerPlayer player = login("MineLevel", 3000, "hard");
        BlockPos pos = place(Blocks.f_50089_, 3000);

        assertFalse(player.standInLeftClickBlock(pos, Direction.UP));
        assertFalse(player.f_8941_.destroyBlock(pos));
        assertSame(Blocks.f_50089_, overworld.m_8055_(pos).m_60734_());
        // The left click and destroyBlock are each refused, and each sends its own message, so
        // there are 2.
        assertEquals(2, count(player, "[action bar] Requirement to mine this block: 15"), player.standInMessages::toString);

        data(player).setLevel(15);
        assertTrue(player.standInLeftClickBlock(pos, Direction.UP));
        // At level 15 the click breaks the block, leaving air.
        assertTrue(overworld.m_8055_(pos).m_60795_());
    }

    @Test
    void usingABlockNeedsItsLevel() {
        ServerPlayer player = login("UseLevel", 3010, "normal");
        BlockPos pos = place(Blocks.f_50322_, 3010);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, 61, 1.5), Direction.UP, pos, false);

        // At level 1 the use does not consume the action.
        assertFalse(player.f_8941_.useItemOn(player, overworld, ItemStack.f_41583_, InteractionHand.MAIN_HAND, hit).consumesAction());
        assertEquals(1, count(player, "[action bar] Requirement to use this block: level 15"), player.standInMessages::toString);

        data(player).setLevel(15);
        assertTrue(player.f_8941_.useItemOn(player, overworld, ItemStack.f_41583_, InteractionHand.MAIN_HAND, hit).consumesAction());
        // The count stays at 1, so a use that succeeds sends no further requirement message.
        assertEquals(1, count(player, "[action bar] Requirement to use this block: level 15"));
    }

    @Test
    void enteringADimensionNeedsItsLevel() {
        var restrictions = LevelingRankConfig.DIMENSION_LEVEL_RESTRICTIONS;
        List<? extends String> before = restrictions.get();
        // Entries take the form dimension id=level; the old list is put back in the finally block.
        restrictions.set(List.of("minecraft:the_nether=20"));
        try {
            // At Expert, part 001 lets the player into the nether, so only the level-20 rule can
            // refuse him.
            ServerPlayer player = login("DimensionLevel", 3020, "expert");
            ServerLevel nether = game.server.m_129880_(Level.f_46429_);
            player.m_8999_(nether, 0.5, 70, 0.5, 0, 0);
            // The refused teleport leaves him in the overworld.
            assertSame(overworld, player.m_9236_());
            assertEquals(1, count(player, "[action bar] Requirement to enter this dimension: 20"), player.standInMessages::toString);

            data(player).setLevel(20);
            player.m_8999_(nether, 0.5, 70, 0.5, 0, 0);
            assertSame(nether, player.m_9236_());
            // After a successful teleport he must also be in the nether's player list, not just
            // point to it.
            assertTrue(nether.m_6907_().contains(player));
        } finally {
            restrictions.set(before);
        }
    }

    @Test
    void aPlayerRefusedByTheLevelRuleOnArrivalLandsInTheOverworld() {
        var restrictions = LevelingRankConfig.DIMENSION_LEVEL_RESTRICTIONS;
        List<? extends String> before = restrictions.get();
        try {
            ServerPlayer player = login("ArrivalLevel", 43000, "nightmare"); // part 001 lets Nightmare into the end
            // Level 45 and Nightmare let him into the end while the old rules hold.
            data(player).setLevel(45);
            player.setRespawnPosition(Level.f_46428_, new BlockPos(43000, 70, 600), 0, true, false);
            ServerLevel end = game.server.m_129880_(Level.f_46430_);
            player.m_8999_(end, 0.5, 70, 0.5, 0, 0);
            assertSame(end, player.m_9236_());

            // The end is raised to level 60 while the player is logged out there: he falls from y 400 above his respawn point.
            game.server.m_6846_().standInLogout(player);
            // He is removed from players because he is already logged out; the relogged object is
            // added instead.
            players.remove(player);
            // Raising the end to 60 while he is away makes his next login an arrival that fails
            // the level rule.
            restrictions.set(List.of("minecraft:the_end=60"));
            player = game.server.m_6846_().standInLogin("ArrivalLevel", player.m_20148_());
            players.add(player);
            assertSame(overworld, player.m_9236_(), "a refused arrival is placed in the overworld");
            assertTrue(overworld.m_6907_().contains(player));
            assertFalse(end.m_6907_().contains(player));
            // The respawn block (43000, 70, 600) gives centres 43000.5 and 600.5, with y set to
            // 400.
            assertEquals(List.of(43000.5, 400.0, 600.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        } finally {
            restrictions.set(before);
        }
    }
}
