/*
 * Tests the daily XP bonus. The world clock is moved forward a day at a time until the ultra
 * mining message arrives; ores are then broken to check the server XP, the "XP:" message and the
 * client's copy of the data. Moving one more day must end the event, report the day's total and
 * stop mining XP. A second test forces the event on with forceSetEvent and checks that a break
 * refused by a restriction pays nothing. Each test puts back the day time or event state it
 * changed in finally.
 */
package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;
import standin.Singleplayer;

import static org.junit.jupiter.api.Assertions.*;

/** The daily XP bonus event: days roll until an ultra mining day, where mined ores give XP that reaches the client. */
class DailyXPBonusTest {
    private final Singleplayer game = Singleplayer.get();

    /**
     * Reads the level capability of either side's player and throws if it is absent.
     */
    private static ILevelData data(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /**
     * Counts exact matches only, so a new announcement shows up as a rise in the count.
     */
    private long count(ServerPlayer player, String message) {
        return player.standInMessages.stream().filter(message::equals).count();
    }

    /**
     * Adds 24000 to the day time and ticks once so day-change handling runs.
     */
    private void nextDay(ServerLevel level) {
        level.setDayTime(level.m_46468_() + 24000);
        game.tick();
    }

    @Test
    void anUltraMiningDayGivesMiningXpToTheClientAndTheDailyTotal() {
        ServerPlayer dev = game.player();
        ServerLevel level = dev.m_284548_();
        long dayTime = level.m_46468_();
        String ultra = "Ultra mining day! Mining gives XP.";
        try {
            long before = count(dev, ultra);
            // Tries at most 2000 days and stops as soon as the count rises; the assert after it
            // fails if the message never came.
            for (int day = 0; day < 2000 && count(dev, ultra) == before; day++) nextDay(level);
            assertEquals(before + 1, count(dev, ultra), "an ultra mining day came");

            BlockPos pos = new BlockPos(4100, 60, 0);
            level.setBlockAndUpdate(pos, Blocks.f_49996_.m_49966_());
            int xp = data(dev).getXP(), lvl = data(dev).getLevel();
            assertTrue(dev.f_8941_.destroyBlock(pos));
            assertEquals("XP: 2", dev.standInMessages.get(dev.standInMessages.size() - 1));
            // Accepts either a level-up or XP exactly 2 higher, because a level-up changes XP in
            // other ways.
            assertTrue(data(dev).getLevel() > lvl || data(dev).getXP() == xp + 2);
            // Emerald ore is in forge:ores/emerald, which the default ultra_mining_tag_xp pays 8.
            BlockPos emerald = pos.m_7494_();
            level.setBlockAndUpdate(emerald, Blocks.f_50264_.m_49966_());
            assertTrue(dev.f_8941_.destroyBlock(emerald));
            assertEquals("XP: 8", dev.standInMessages.get(dev.standInMessages.size() - 1));
            // The client player's level and XP must equal the server's after both breaks.
            ILevelData client = data(Minecraft.m_91087_().f_91074_);
            assertEquals(data(dev).getLevel(), client.getLevel());
            assertEquals(data(dev).getXP(), client.getXP());

            int mark = dev.standInMessages.size();
            nextDay(level);
            // Keeps only the messages sent during the rollover tick.
            List<String> rollover = dev.standInMessages.subList(mark, dev.standInMessages.size());
            assertTrue(rollover.contains("The ultra mining day is over."), rollover::toString);
            // The daily total of 10 is the 2 plus the 8 from the two ore breaks.
            assertTrue(rollover.contains("Daily XP: 10"), rollover::toString);
            level.setBlockAndUpdate(pos, Blocks.f_49996_.m_49966_());
            xp = data(dev).getXP();
            assertTrue(dev.f_8941_.destroyBlock(pos));
            // The same block broken after the rollover leaves XP unchanged.
            assertEquals(xp, data(dev).getXP(), "no mining XP on a normal day");
        } finally {
            // Puts back the original day time and ticks so handlers see it.
            level.setDayTime(dayTime);
            game.tick();
        }
    }

    @Test
    void aBreakThatARestrictionRefusesGivesNoMiningXp() {
        // Saves the current bonus and ultra flag so finally can put them back with forceSetEvent.
        int bonus = DailyXPBonusHandler.getCurrentXPBonus();
        boolean ultra = DailyXPBonusHandler.isUltraSpecialMiningDay();
        // A new player, who starts at level 1 with 0 XP as the final check expects.
        ServerPlayer novice = game.server.m_6846_().standInLogin("MineNovice", UUID.nameUUIDFromBytes("MineNovice".getBytes()));
        novice.m_6021_(43000.5, 61, 0.5);
        DailyXPBonusHandler.forceSetEvent(100, true);
        try {
            // Diamond ore pays 10 XP on an ultra day, but needs Hard and level 15: a level-1 Normal player's break is cancelled.
            ServerLevel level = novice.m_284548_();
            BlockPos pos = new BlockPos(43000, 60, 0);
            level.setBlockAndUpdate(pos, Blocks.f_50089_.m_49966_());
            // Both attempts are refused; the second shows that a repeated try stays refused.
            assertFalse(novice.f_8941_.destroyBlock(pos));
            assertFalse(novice.f_8941_.destroyBlock(pos));
            // The ore block is still in place after the refused breaks.
            assertSame(Blocks.f_50089_, level.m_8055_(pos).m_60734_());
            assertTrue(novice.standInMessages.stream().anyMatch(m -> m.startsWith("[action bar] Requirement to mine this block: ")), novice.standInMessages::toString);
            assertTrue(novice.standInMessages.stream().noneMatch(m -> m.startsWith("XP: ")), novice.standInMessages::toString);
            assertEquals(List.of(1, 0), List.of(data(novice).getLevel(), data(novice).getXP()));
        } finally {
            DailyXPBonusHandler.forceSetEvent(bonus, ultra);
            game.server.m_6846_().standInLogout(novice);
        }
    }
}
