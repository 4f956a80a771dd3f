/*
 * Opens Dev's profile screen with J and through the inventory tab, and checks the text it renders,
 * the tooltip shown when hovering a fixed point, and that the tab toggles between the two screens.
 * A second test clicks T on the profile, picks the first title row, and checks that the server
 * data and the profile heading change. Each test saves Dev's level and resets screen and data in
 * finally, because the game is shared by every test.
 */
package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.client.screendata.LevelingRankInventoryScreen;
import com.talvevio.levelingrank.client.screendata.TitleSelectScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Singleplayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The profile screen on J and on the inventory tab, and the custom title chosen on it. */
class ProfileScreenTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();

    private static ILevelData data(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** Clicks the middle of the current screen's widget showing this label. */
    private void click(String label) {
        // Takes the first widget whose message text equals the label exactly; no match fails with
        // the label and the open screen in the message.
        AbstractWidget widget = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no " + label + " on " + mc.f_91080_));
        // Clicks the widget's centre, x + width / 2 and y + height / 2, and requires the click to
        // be reported as handled.
        assertTrue(mc.standInClick(widget.m_252754_() + widget.m_5711_() / 2, widget.m_252907_() + widget.m_93694_() / 2));
    }

    @Test
    void jAndTheInventoryTabOpenTheProfile() {
        ServerPlayer dev = game.player();
        // Saved so the finally block can put Dev's real level back.
        int level = data(dev).getLevel();
        try {
            data(dev).setLevel(12);
            // Closes any open screen so the J press below starts from the game view.
            mc.m_91152_(null);
            mc.standInPressKey(GLFW.GLFW_KEY_J);
            assertInstanceOf(LevelingRankInventoryScreen.class, mc.f_91080_);
            List<String> frame = mc.standInRenderFrame();
            // The XP target at level 12 is 1067 + 11 * 448 = 5995, i.e. 1067 at level 1 plus 448
            // for each level after it.
            for (String line : List.of("Dev - Explorer", "XP: " + data(dev).getXP() + "/" + (1067 + 11 * 448), "Lv 12", "Lv 13"))
                assertTrue(frame.contains(line), () -> line + " in " + frame);
            // Centres a 256-pixel panel on a 480 by 270 screen, giving a panel corner at (112, 7);
            // the offsets put the pointer at (141, 147), where the tooltip lines checked next
            // appear.
            mc.standInMoveMouse((480 - 256) / 2 + 20 + 9, (270 - 256) / 2 + 36 + 95 + 9);
            assertTrue(mc.standInRenderFrame().containsAll(List.of("Level 1", "Per level:", "+40 armor score", "Rarity chances:")));

            mc.standInPressKey(GLFW.GLFW_KEY_ESCAPE);
            assertNull(mc.f_91080_);
            mc.standInPressKey(GLFW.GLFW_KEY_E);
            // The inventory screen is checked only after a server tick.
            game.tick();
            assertInstanceOf(InventoryScreen.class, mc.f_91080_);
            click("LevelingRankTab");
            assertInstanceOf(LevelingRankInventoryScreen.class, mc.f_91080_);
            // A second click on the same tab goes back to the plain inventory, so the tab toggles.
            click("LevelingRankTab");
            assertInstanceOf(InventoryScreen.class, mc.f_91080_);
        } finally {
            mc.m_91152_(null);
            data(dev).setLevel(level);
        }
    }

    @Test
    void aTitleChosenOnTheProfileReplacesTheRank() {
        ServerPlayer dev = game.player();
        ILevelData data = data(dev);
        int level = data.getLevel();
        try {
            data.setLevel(12);
            mc.m_91152_(null);
            mc.standInPressKey(GLFW.GLFW_KEY_J);
            mc.standInRenderFrame();
            click("T");
            assertInstanceOf(TitleSelectScreen.class, mc.f_91080_);
            List<String> titles = mc.standInRenderFrame();
            assertTrue(titles.containsAll(List.of("Select Title", "Novice", "Explorer")), titles::toString);
            // At level 12 Novice and Explorer are offered and Guardian is not.
            assertFalse(titles.contains("Guardian"));

            // x 240 is the horizontal centre; y = (270 - 200) / 2 + 32 + 4 + 8 = 79 centres a
            // 200-tall panel and drops 44 pixels to the middle of the first row.
            assertTrue(mc.standInClick(240, (270 - 200) / 2 + 32 + 4 + 8)); // the first row: Novice
            // Clicking the row writes the title to the server data, enables it, and returns to the
            // profile screen.
            assertEquals("Novice", data.getCustomTitle());
            assertTrue(data.isCustomTitleEnabled());
            assertInstanceOf(LevelingRankInventoryScreen.class, mc.f_91080_);
            assertTrue(mc.standInRenderFrame().contains("Dev - Novice"));
        } finally {
            mc.m_91152_(null);
            // The title is cleared and disabled so other tests see the rank again.
            data.setCustomTitle("");
            data.setCustomTitleEnabled(false);
            data.setLevel(level);
        }
    }
}
