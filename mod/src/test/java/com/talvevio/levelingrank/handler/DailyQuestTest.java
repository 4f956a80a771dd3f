/*
 * Covers daily kill quests. Moving the overworld clock forward assigns a quest, announced in chat
 * and shown on the overlay; kills of the target type advance it, and the kill that reaches the
 * required amount pays XP and nine Fusion Fragments exactly once. A second test checks that
 * logging out and back in on the same day keeps the quest and its progress. kill() deals the blow
 * with a player attack source, so the kill counts as the player's.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.IPlayerQuestData;
import com.talvevio.levelingrank.capability.PlayerQuestProvider;
import com.talvevio.levelingrank.items.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Daily kill quests: a new day assigns one, kills by the player advance it on the overlay, the last one pays. */
class DailyQuestTest {
    private final Singleplayer game = Singleplayer.get();
    /**
     * The server's overworld level, used both for spawning and for the day clock.
     */
    private final ServerLevel overworld = game.server.m_129783_();

    private static IPlayerQuestData quest(ServerPlayer player) {
        return player.getCapability(PlayerQuestProvider.PLAYER_QUEST).orElseThrow(IllegalStateException::new);
    }

    /**
     * Adds up stack sizes over every inventory slot holding the item, so stacks split across slots
     * all count.
     */
    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_41720_() == item) n += player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** The player kills one mob of the given type (with pierce enough to pass the armor_score rule). */
    private void kill(ServerPlayer player, String typeId) {
        // Pierce is raised for this one hit and set to 0 afterwards, not back to its earlier
        // value.
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1000);
        Entity mob = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(typeId)).m_20615_(overworld);
        mob.m_6034_(4000.5, 60, 4000.5);
        overworld.m_7967_(mob);
        ((LivingEntity) mob).m_6469_(overworld.damageSources().playerAttack(player), 100000f);
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(0);
        // Fails if the mob survived the hit.
        assertFalse(mob.m_6084_(), "killed");
    }

    private List<String> overlay() {
        return Minecraft.m_91087_().standInRenderFrame();
    }

    @Test
    void aNewDayAssignsAQuestThatKillsCompleteOnTheOverlay() {
        ServerPlayer dev = game.player();
        long dayTime = overworld.m_46468_();
        try {
            int mark = dev.standInMessages.size();
            overworld.setDayTime(dayTime + 24000);
            game.tick();
            IPlayerQuestData quest = quest(dev);
            int required = quest.getRequiredAmount();
            assertEquals(0, quest.getProgress());
            // The quest day is dayTime / 24000 + 1; for example, a day time of 30000 gives 1 + 1 =
            // 2.
            assertEquals(dayTime / 24000 + 1, quest.getLastQuestDay());
            String target = quest.getTargetEntityId();
            // The chat message turns the target id into a key by replacing ':' with '.', e.g.
            // minecraft:zombie becomes entity.minecraft.zombie.
            assertTrue(dev.standInMessages.subList(mark, dev.standInMessages.size()).contains("New daily mission: Kill " + required + " entity." + target.replace(':', '.')));
            List<String> frame = overlay();
            int reward = quest.getDailyRewardXp();
            for (String line : List.of("Daily Quest", "Progress: 0/" + required, "Rewards:", reward + " XP", "9x Fusion Fragment"))
                assertTrue(frame.contains(line), () -> line + " in " + frame);

            // required - 1 kills leave the quest one short, which the overlay must show.
            for (int i = 1; i < required; i++) kill(dev, target);
            assertTrue(overlay().contains("Progress: " + (required - 1) + "/" + required));
            int fragments = count(dev, ModItems.FUSION_FRAGMENT.get());
            kill(dev, target);
            assertTrue(overlay().contains("Completed!"));
            assertEquals(fragments + 9, count(dev, ModItems.FUSION_FRAGMENT.get()));
            assertTrue(dev.standInMessages.contains("Daily mission completed!"));

            // A kill after completion neither pushes progress past required nor pays again.
            kill(dev, target);
            assertEquals(required, quest.getProgress());
            assertEquals(fragments + 9, count(dev, ModItems.FUSION_FRAGMENT.get()), "paid once");
        } finally {
            overworld.setDayTime(dayTime);
            game.tick();
        }
    }

    @Test
    void theSameDaysQuestSurvivesRelogWithItsProgress() {
        UUID uuid = UUID.nameUUIDFromBytes("QuestRelog".getBytes());
        ServerPlayer player = game.server.m_6846_().standInLogin("QuestRelog", uuid);
        IPlayerQuestData quest = quest(player);
        String id = quest.getQuestId(), target = quest.getTargetEntityId();
        assertFalse(id.isEmpty());
        // 1067 * 30 / 100 in integer arithmetic is 320.
        assertEquals(1067 * 30 / 100, quest.getDailyRewardXp());
        // One kill before logout; after logging back in, progress must still be 1.
        kill(player, target);

        game.server.m_6846_().standInLogout(player);
        player = game.server.m_6846_().standInLogin("QuestRelog", uuid);
        // Logging in on the same day sends no new-mission message.
        assertFalse(player.standInMessages.stream().anyMatch(m -> m.startsWith("New daily mission")), player.standInMessages::toString);
        assertEquals(id, quest(player).getQuestId());
        assertEquals(target, quest(player).getTargetEntityId());
        assertEquals(1, quest(player).getProgress());
        game.server.m_6846_().standInLogout(player);
    }
}
