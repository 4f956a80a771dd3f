/*
 * Tests the level-reward row on the profile screen that the J key opens. A click on a reward slot
 * sends a claim, and one game tick lets the server answer. The tests read the result from the
 * player's items, the claimed-level set and the client's recorded action-bar lines. Direct
 * `sendClaimReward` calls skip the screen, so they test the server's own checks: locked level,
 * level without a reward, repeat claim, and a full inventory, where the reward is dropped. Every
 * test restores the level, the claimed set, the items and any open screen in `finally`, because
 * all tests share one running game.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.client.screendata.LevelingRankInventoryScreen;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Level rewards: the profile screen's reward row, claimed by a click, checked again by the server. */
class LevelRewardTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Both items are looked up once by id, and `count` and the entity filters compare them by
     * identity with `==`.
     */
    private static final Item IRON = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:iron_ingot"));
    private static final Item DIAMOND = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond"));

    /**
     * Throws as soon as the capability is absent, so the test fails here rather than on a null
     * later.
     */
    private static ILevelData data(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /**
     * Adds up the stack sizes of every slot whose item is the given one; slots holding other items
     * add nothing.
     */
    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_41720_() == item) n += player.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    /** A click on reward slot i of the first page (the screen is 256x256, centred 36 px low in the 480x270 window); the action bar it shows. */
    private List<String> clickReward(int i) {
        // The size is taken before the click, so only the messages that this click caused are
        // returned.
        List<String> messages = mc.f_91065_.standInMessages;
        int before = messages.size();
        // With i = 0 the click lands at x = 112 + 20 + 9 = 141, y = 7 + 36 + 119 + 9 = 171; each
        // later slot is 22 px further right, so slot 1 is at x = 163.
        assertTrue(mc.standInClick((480 - 256) / 2 + 20 + i * 22 + 9, (270 - 256) / 2 + 36 + 119 + 9));
        // The tick lets the server handle the claim and send its reply back before the messages
        // are read.
        game.tick();
        // An empty result means the claim raised no action-bar message, which is how a successful
        // claim shows here.
        return messages.subList(before, messages.size()).stream().filter(m -> m.startsWith("[action bar]")).toList();
    }

    @Test
    void aReachedRewardIsClaimedOnceByAClick() {
        ServerPlayer dev = game.player();
        ILevelData data = data(dev);
        int level = data.getLevel();
        dev.m_150109_().m_6211_();
        try {
            // Level 5 reaches only the first reward; Lv 10 and Lv 50 stay locked.
            data.setLevel(5);
            // Any open screen is closed first, so the key press starts from the same state each
            // run.
            mc.m_91152_(null);
            mc.standInPressKey(GLFW.GLFW_KEY_J);
            assertInstanceOf(LevelingRankInventoryScreen.class, mc.f_91080_);
            assertTrue(mc.standInRenderFrame().containsAll(List.of("Rewards", "Lv 5", "Lv 10", "Lv 50")));

            assertEquals(List.of(), clickReward(0));
            assertEquals(8, count(dev, IRON));
            assertTrue(data.hasClaimedRewardLevel(5));
            // The same slot clicked again is refused on the client, and no second stack is given.
            assertEquals(List.of("[action bar] The level 5 reward is already claimed."), clickReward(0));
            assertEquals(List.of("[action bar] Reach level 10 to claim this reward."), clickReward(1));
            // Still 8, so neither refusal handed out items.
            assertEquals(8, count(dev, IRON));
        } finally {
            mc.m_91152_(null);
            data.clearClaimedRewardLevels();
            data.setLevel(level);
            dev.m_150109_().m_6211_();
        }
    }

    @Test
    void theServerChecksTheClaimAgain() {
        ServerPlayer dev = game.player();
        ILevelData data = data(dev);
        int level = data.getLevel();
        dev.m_150109_().m_6211_();
        try {
            data.setLevel(9);
            // Sent straight over the network with level 9, so only the server can turn down this
            // claim for level 10.
            ModNetworkHandler.sendClaimReward(10);
            assertEquals(0, count(dev, DIAMOND), "locked level");
            assertFalse(data.hasClaimedRewardLevel(10));
            // Level 7 is below the player's level but carries no reward, so nothing is recorded.
            ModNetworkHandler.sendClaimReward(7);
            assertFalse(data.hasClaimedRewardLevel(7), "no reward at that level");

            data.setLevel(10);
            // All 36 slots are filled with full stacks of iron, leaving no room for the diamond.
            for (int i = 0; i < 36; i++) dev.m_150109_().m_6836_(i, new ItemStack(IRON, 64));
            // The tick copies the full inventory to the client, so the screen can see it has no
            // room.
            game.tick();
            mc.standInPressKey(GLFW.GLFW_KEY_J);
            assertEquals(List.of("[action bar] Your inventory is full."), clickReward(1));
            assertFalse(data.hasClaimedRewardLevel(10));
            mc.m_91152_(null);
            // A direct claim with no room still succeeds, and the reward lands in the world as an
            // item entity.
            ModNetworkHandler.sendClaimReward(10);
            assertTrue(data.hasClaimedRewardLevel(10));
            assertTrue(dev.m_9236_().standInEntities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity item
                    && item.m_32055_().m_41720_() == DIAMOND), "a full inventory gets the reward dropped");
            // A repeat claim must not drop a second diamond, so exactly one diamond entity
            // remains.
            ModNetworkHandler.sendClaimReward(10);
            assertEquals(1, dev.m_9236_().standInEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.item.ItemEntity item
                    && item.m_32055_().m_41720_() == DIAMOND).count(), "claimed once");
        } finally {
            mc.m_91152_(null);
            data.clearClaimedRewardLevels();
            data.setLevel(level);
            dev.m_150109_().m_6211_();
            game.tick(); // the client's copy of the inventory is emptied too
        }
    }

    @Test
    void aRewardWithAnInvalidItemIdShowsNoStack() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("levelingrank/level_rewards.json");
        String original = Files.readString(file);
        try {
            // The server's rewards name an item with capital letters; the joining client gets them.
            Files.writeString(file, original.replace("minecraft:diamond", "minecraft:Diamond"));
            // The rejoin makes the client receive the rewritten rewards.
            rejoinOverTheNetwork();
            mc.standInPressKey(GLFW.GLFW_KEY_J);
            List<String> frame = mc.standInRenderFrame();
            // The Lv 10 entry, whose item id no longer resolves, is left out while the other rows
            // stay; on failure the supplier prints the frame.
            assertTrue(frame.containsAll(List.of("Lv 5", "Lv 50")) && !frame.contains("Lv 10"), frame::toString);
        } finally {
            mc.m_91152_(null);
            Files.writeString(file, original);
            rejoinOverTheNetwork();
            // `rejoinOverTheNetwork` turned the flag off, so it is set back for later tests.
            game.server.standInSingleplayer = true;
        }
    }

    /**
     * Logs the player out and clears the singleplayer flag, so the next login counts as a network
     * join. It then logs back in under the same UUID and restores permission level 4.
     */
    private void rejoinOverTheNetwork() {
        UUID dev = game.player().m_20148_();
        game.server.m_6846_().standInLogout(game.player());
        game.server.standInSingleplayer = false;
        game.server.m_6846_().standInLogin("Dev", dev).standInPermissionLevel = 4;
    }
}
