/*
 * Tests the block rules read from `levelingrank_mineable.json`. A player whose difficulty is below
 * a block's requirement cannot break it and sees the refusal once. A player who meets the
 * requirement breaks it. `leftClickWith` writes a given JSON into the file and reloads it, then
 * writes the original back and reloads again in `finally`. That way each broken file tests how bad
 * entries are handled, and later tests still see the shipped rules. Every player is given level 50
 * and a chosen difficulty number, and is logged out when the test ends.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** levelingrank_mineable.json: ore blocks need a difficulty to mine; only interactive blocks are also closed to right clicks. */
class MineableRestrictionTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();

    /**
     * Takes difficulty as a number; the tests use 0 for Normal, 2 for Expert and 3 for Nightmare.
     * The level is fixed at 50 for every player.
     */
    private ServerPlayer player(String name, int difficulty) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new).setLevel(50);
        return player;
    }

    @Test
    void ancientDebrisNeedsNightmareAndTheRefusalIsReportedOnce() {
        BlockPos pos = new BlockPos(33000, 64, 33000);
        overworld.setBlockAndUpdate(pos, Blocks.f_50722_.m_49966_());
        ServerPlayer expert = player("MineableExpert", 2), nightmare = player("MineableNightmare", 3);
        // The current daily event is saved here and restored in `finally`, because `forceSetEvent`
        // changes it for the whole server.
        int bonus = DailyXPBonusHandler.getCurrentXPBonus();
        boolean ultra = DailyXPBonusHandler.isUltraSpecialMiningDay();
        DailyXPBonusHandler.forceSetEvent(100, false); // no ultra mining day: mining gives no "XP: n" message
        try {
            // The size before the clicks, so only messages from the three attempts below are
            // compared.
            int before = expert.standInMessages.size();
            // The left click, the direct break and the right click below are all refused, but only
            // one message may come from them.
            assertFalse(expert.standInLeftClickBlock(pos, Direction.UP));
            assertFalse(expert.f_8941_.destroyBlock(pos));
            expert.f_8941_.useItemOn(expert, overworld, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(33000.5, 65, 33000.5), Direction.UP, pos, false));
            assertEquals(List.of("[action bar] Requirement to mine this block: Nightmare"),
                    expert.standInMessages.subList(before, expert.standInMessages.size()), "within 1.2 s the same refusal shows once; ore is no interactive block");
            // The Nightmare player meets the requirement, and the block at `pos` is gone
            // afterwards.
            assertTrue(nightmare.standInLeftClickBlock(pos, Direction.UP));
            assertTrue(overworld.m_8055_(pos).m_60795_());
        } finally {
            DailyXPBonusHandler.forceSetEvent(bonus, ultra);
            game.server.m_6846_().standInLogout(expert);
            game.server.m_6846_().standInLogout(nightmare);
        }
    }

    /** The file as a user edits it, read again; then a Normal player left-clicks the block at x. */
    private boolean leftClickWith(String json, Block block, int x) throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/levelingrank_mineable.json");
        String original = Files.readString(file);
        // The name includes x, so each call logs in a player of its own.
        ServerPlayer normal = player("MineableFile" + x, 0);
        try {
            Files.writeString(file, json);
            // The file is only read again on reload, so the new JSON takes effect here.
            MineableRestrictionHandler.reload();
            BlockPos pos = new BlockPos(x, 64, 33001);
            overworld.setBlockAndUpdate(pos, block.m_49966_());
            return normal.standInLeftClickBlock(pos, Direction.UP);
        } finally {
            Files.writeString(file, original);
            MineableRestrictionHandler.reload();
            game.server.m_6846_().standInLogout(normal);
        }
    }

    @Test
    void aValueThatIsNoNumberLeavesTheBundledRulesInForce() throws Exception {
        // "hard" is no number, so the file is not used and the bundled rules still lock the block
        // for the Normal player: the click returns false.
        assertFalse(leftClickWith("{\"blocks\": {\"minecraft:diamond_ore\": \"hard\"}}", Blocks.f_50089_, 33000));
    }

    @Test
    void aTagNameThatIsNoResourceLocationMatchesNothing() throws Exception {
        // The key starts with `#`, so it is no resource location and matches no block: the Normal
        // player breaks the block, and the click returns true.
        assertTrue(leftClickWith("{\"blocks\": {}, \"tags\": {\"#minecraft:logs\": 2}}", Blocks.f_50069_, 33001));
    }
}
