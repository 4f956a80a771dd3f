/*
 * Checks that block use, mining, dimension travel and joining a dimension each pass through both
 * the difficulty gate and the level gate. Players are logged in with a chosen difficulty and
 * level, and the test compares the action-bar messages they receive. messages captures only what
 * one action adds, and login records each player so logoutAll can log out those still online. The
 * dimension test edits the config TOML on disk and reloads it, then writes the original back and
 * reloads again in finally.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.events.DailyXPBonusHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The restriction handlers: each event reaches both the difficulty gate (001) and the level gate (002). */
class RestrictionGatesTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129880_(Level.f_46428_);
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer login(String name, int difficulty, int level) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        // In these tests difficulty 0 fails the Hard and Expert gates, 1 passes Hard, and 2 passes
        // Expert.
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new).setLevel(level);
        players.add(player);
        return player;
    }

    private static List<String> messages(ServerPlayer player, Runnable action) {
        int before = player.standInMessages.size();
        action.run();
        // The slice is copied, so messages arriving later don't show up in the returned list.
        return List.copyOf(player.standInMessages.subList(before, player.standInMessages.size()));
    }

    private void logoutAll() {
        // A player logged in again under the same name is a new object. The filter skips such
        // stale entries and logs out only the player currently online for each UUID.
        players.stream().filter(p -> game.server.m_6846_().m_11259_(p.m_20148_()) == p).forEach(game.server.m_6846_()::standInLogout);
    }

    @Test
    void blockUseIsGatedByDifficultyAndByLevel() {
        BlockPos pos = new BlockPos(1000, 64, 1000);
        overworld.setBlockAndUpdate(pos, Blocks.ENCHANTING_TABLE.m_49966_());
        BlockHitResult hit = new BlockHitResult(new Vec3(1000.5, 65, 1000.5), Direction.UP, pos, false);
        try {
            // Each row holds name, difficulty, level and the one expected message; null means no
            // message, because both gates pass.
            for (Object[] c : new Object[][]{{"GuiNormal", 0, 10, "[action bar] Requirement to use this: Expert"},
                    {"GuiLowLevel", 2, 9, "[action bar] Requirement to use this block: level 10"}, {"GuiBoth", 2, 10, null}}) {
                ServerPlayer p = login((String) c[0], (int) c[1], (int) c[2]);
                // The block is used with an empty hand, on the enchanting table's top face.
                List<String> sent = messages(p, () -> p.f_8941_.useItemOn(p, overworld, ItemStack.f_41583_, InteractionHand.MAIN_HAND, hit));
                assertEquals(c[3] == null ? List.of() : List.of(c[3]), sent, (String) c[0]);
            }
        } finally {
            logoutAll();
        }
    }

    @Test
    void miningIsGatedByDifficultyAndByLevel() {
        BlockPos pos = new BlockPos(1010, 64, 1000);
        overworld.setBlockAndUpdate(pos, Blocks.f_50089_.m_49966_());
        // The daily bonus is global state: it is saved here, forced to 100 with no ultra day, and
        // put back in finally.
        int bonus = DailyXPBonusHandler.getCurrentXPBonus();
        boolean ultra = DailyXPBonusHandler.isUltraSpecialMiningDay();
        DailyXPBonusHandler.forceSetEvent(100, false); // no ultra mining day: mining gives no "XP: n" message
        try {
            ServerPlayer normal = login("MineNormal", 0, 15);
            // A Normal player at level 15 is refused on both the left click and the destroy, and
            // the message names Hard.
            assertEquals(List.of("[action bar] Requirement to mine this block: Hard"), messages(normal, () -> assertFalse(normal.standInLeftClickBlock(pos, Direction.UP))));
            assertFalse(normal.f_8941_.destroyBlock(pos));
            ServerPlayer low = login("MineLowLevel", 1, 14);
            // At difficulty 1 and level 14 only the level gate remains, and both paths name level
            // 15.
            assertEquals(List.of("[action bar] Requirement to mine this block: 15"), messages(low, () -> assertFalse(low.standInLeftClickBlock(pos, Direction.UP))));
            assertEquals(List.of("[action bar] Requirement to mine this block: 15"), messages(low, () -> assertFalse(low.f_8941_.destroyBlock(pos))));
            // After both refusals the block is still there.
            assertSame(Blocks.f_50089_, overworld.m_8055_(pos).m_60734_());
            // Difficulty 1 with level 15 meets both gates, and the block becomes air.
            assertTrue(login("MineBoth", 1, 15).f_8941_.destroyBlock(pos));
            assertTrue(overworld.m_8055_(pos).m_60795_());
        } finally {
            DailyXPBonusHandler.forceSetEvent(bonus, ultra);
            logoutAll();
        }
    }

    @Test
    void dimensionTravelAndJoinAreGatedByDifficultyAndByLevel() throws Exception {
        // The live config file, whose original text goes back on disk in finally whatever fails.
        Path toml = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/LevelingRankConfig.toml");
        String original = Files.readString(toml);
        ServerLevel nether = game.server.m_129880_(Level.f_46429_);
        String needsLevel = "dimension_level_restrictions = [\"minecraft:the_nether=5\"]";
        try {
            // config asserts that the old text is present, so a changed default file fails right
            // here instead of later.
            config(toml, "dimension_level_restrictions = []", needsLevel);
            // Travel: a Normal player at level 5 meets only the difficulty gate (Expert), shown by the fading action bar.
            ServerPlayer normal = login("DimNormal", 0, 5);
            // Exactly one "Your difficulty" message, meaning the login was handled once.
            assertEquals(1, normal.standInMessages.stream().filter(m -> m.startsWith("Your difficulty")).count(), "login handled once");
            // Refused travel returns null, and the action-bar message only shows up after a tick.
            assertNull(normal.m_5489_(nether));
            game.tick();
            assertTrue(normal.standInMessages.contains("[action bar] Requirement to enter this dimension: Expert"), normal.standInMessages::toString);
            // An Expert player at level 4 meets only the level gate; its message comes once though the class is registered twice.
            ServerPlayer low = login("DimLowLevel", 2, 4);
            assertEquals(List.of("[action bar] Requirement to enter this dimension: 5"), messages(low, () -> assertNull(low.m_5489_(nether))));
            // The refused player stays in the overworld.
            assertSame(overworld, low.m_9236_());
            // Both pass: two players enter the nether and log out there.
            for (String name : List.of("DimCheater", "DimLateJoin")) {
                ServerPlayer p = login(name, 2, 5);
                assertSame(p, p.m_5489_(nether));
                // They log out while in the nether, so their next login is a join into it.
                game.server.m_6846_().standInLogout(p);
            }
            // Join (a login into the nether has no travel event): the nether now needs Nightmare → the cheater falls into the overworld.
            config(toml, "minecraft:the_nether=expert", "minecraft:the_nether=nightmare");
            ServerPlayer cheater = login("DimCheater", 2, 5);
            assertSame(overworld, cheater.m_9236_());
            // He is placed in the overworld at height 400.
            assertEquals(400, cheater.m_20186_());
            game.tick();
            assertTrue(cheater.standInMessages.stream().anyMatch(m -> m.startsWith("[action bar] ") && m.endsWith(": Nightmare")), cheater.standInMessages::toString);
            // ...and with Expert again but level 6 needed, the level gate keeps the late joiner out.
            config(toml, "minecraft:the_nether=nightmare", "minecraft:the_nether=expert");
            // Only the digit in the level restriction changes: the nether's 5 becomes 6.
            config(toml, needsLevel, needsLevel.replace('5', '6'));
            ServerPlayer late = login("DimLateJoin", 2, 5);
            // The late joiner, at level 5, is not in the nether's player list.
            assertFalse(nether.m_6907_().contains(late));
            assertTrue(late.standInMessages.contains("[action bar] Requirement to enter this dimension: 6"), late.standInMessages::toString);
        } finally {
            Files.writeString(toml, original);
            // Reloading after the restore makes the original rules active again for later tests.
            game.reloadConfigs();
            logoutAll();
        }
    }

    /**
     * Rewrites the file with from replaced by to, after asserting from is present, then reloads so
     * the change takes effect.
     */
    private void config(Path toml, String from, String to) throws Exception {
        String text = Files.readString(toml);
        assertTrue(text.contains(from), from);
        Files.writeString(toml, text.replace(from, to));
        game.reloadConfigs();
    }
}
