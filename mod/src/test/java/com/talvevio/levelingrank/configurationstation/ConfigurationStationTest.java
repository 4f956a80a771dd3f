/*
 * Drives a Configuration Station through its whole use in a single-player game: it places the
 * block, opens its screen, steps the difficulty with the arrow buttons, moves a book into the
 * first slot and saves. The save is checked in two places, the restrictions JSON file and the
 * book's tooltip. Each test copies the file text into `before` before changing anything. The
 * @AfterEach restore then writes that text back, reloads restrictions and tooltips, closes any
 * open screen and removes the placed blocks, so the next test starts from the same file.
 */
package com.talvevio.levelingrank.configurationstation;

import com.google.gson.JsonParser;
import com.talvevio.levelingrank.configurationstation.block.entity.ConfigurationStationBlockEntity;
import com.talvevio.levelingrank.configurationstation.client.screen.ConfigurationStationScreen;
import com.talvevio.levelingrank.configurationstation.service.ConfigurationStationConfigService;
import com.talvevio.levelingrank.handler.ItemRestrictionManager;
import com.talvevio.levelingrank.handler.RestrictionTooltipHandler;
import com.talvevio.levelingrank.registry.ModBlocks;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Dev right-clicks a Configuration Station, picks a difficulty, puts a book in and saves it into the restrictions file. */
class ConfigurationStationTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Both tests read and rewrite this file; restore writes it back only when a test has set
     * `before`.
     */
    private final Path file = ConfigurationStationConfigService.getConfigPath();
    /**
     * Each test sets this before placing the block; restore skips removing blocks while it is
     * still null.
     */
    private BlockPos pos;
    private String before;

    /**
     * Builds a new stack of the item with this id and returns the tooltip lines computed for it
     * now, so a check made after a reload sees the updated text.
     */
    private List<String> tooltip(String itemId) {
        return mc.standInTooltip(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId))));
    }

    /** Clicks the centre of the screen's widget with this text. */
    static void click(Minecraft mc, String label) {
        // Only AbstractWidget children are searched, matched on their exact message text. The
        // first match wins, and if nothing matches the test fails with the missing label.
        AbstractWidget widget = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        // Adds half the width and height to the widget's position to hit its centre; for example,
        // a widget at x 100 with width 20 is clicked at x 110.
        mc.standInClick(widget.m_252754_() + widget.m_5711_() / 2, widget.m_252907_() + widget.m_93694_() / 2);
    }

    /**
     * x and y are offsets inside the container, measured from the screen's gui left and top, and 8
     * more is added on each axis; for example, slot (8, 20) on a screen at left 100, top 50 is
     * clicked at (116, 78).
     */
    private void clickSlot(int x, int y) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        mc.standInClick(screen.getGuiLeft() + x + 8, screen.getGuiTop() + y + 8);
    }

    /** Dev holds the station's item and right-clicks the top of the block below pos: the station goes on that face. */
    private void place(ServerPlayer dev) {
        // The block below pos is set first so the placing click has a face to hit.
        BlockPos ground = pos.m_7495_();
        dev.m_9236_().setBlockAndUpdate(ground, Blocks.f_50069_.m_49966_());
        dev.standInEquip(EquipmentSlot.MAINHAND, new ItemStack(ModItems.CONFIGURATION_STATION.get()));
        // The hit lies on the UP face of the ground block, at the centre of pos in x and z and at
        // pos's own height, so the placed block ends up at pos.
        dev.f_8941_.useItemOn(dev, dev.m_9236_(), dev.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5), Direction.UP, ground, false));
        assertSame(ModBlocks.CONFIGURATION_STATION.get(), dev.m_9236_().m_8055_(pos).m_60734_());
    }

    private ConfigurationStationScreen open(ServerPlayer dev) {
        // Right-clicks the top face of the station itself, one block above pos, with whatever dev
        // holds.
        dev.f_8941_.useItemOn(dev, dev.m_9236_(), dev.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
        // One tick lets the screen appear on the client before the type check.
        game.tick();
        return assertInstanceOf(ConfigurationStationScreen.class, mc.f_91080_);
    }

    @Test
    void saveWritesTheChosenDifficultyAndRefreshesTheTooltip() throws Exception {
        // The copy is taken before anything in this test writes the file.
        before = Files.readString(file);
        ServerPlayer dev = game.player();
        pos = dev.m_20183_().m_7918_(2, 0, 0);
        place(dev);
        // Hotbar slot 0 gets the book that clickSlot(8, 206) later picks up.
        dev.m_150109_().m_6836_(0, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:book"))));
        game.tick();
        // Before any save the book has no requirement line, so the later tooltip check shows that
        // the save changed it.
        assertTrue(tooltip("minecraft:book").stream().noneMatch(l -> l.startsWith("Required Difficulty")));

        open(dev);
        assertTrue(mc.standInRenderFrame().contains("Configuration Station"));
        // Two steps right from the initial selection give nightmare and one step back gives
        // expert, so stepping is tested in both directions.
        click(mc, ">");
        click(mc, ">");
        // The selection is read straight from the block entity at pos.
        ConfigurationStationBlockEntity station = (ConfigurationStationBlockEntity) dev.m_9236_().m_7702_(pos);
        assertEquals("nightmare", station.getSelectedDifficultyName());
        click(mc, "<");
        assertEquals("expert", station.getSelectedDifficultyName());
        clickSlot(8, 206); // the book from the hotbar
        clickSlot(8, 20);  // into the station's first slot
        // Confirms the two slot clicks moved the book into the station's slot 0.
        assertEquals("minecraft:book", BuiltInRegistries.f_257033_.m_7981_(station.m_8020_(0).m_41720_()).toString());

        click(mc, "Save");
        // The save stores the chosen name under items, keyed by the item id.
        assertEquals("expert", JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("items").get("minecraft:book").getAsString());
        // The message supplier prints the actual tooltip lines if the check fails.
        assertTrue(tooltip("minecraft:book").contains("Required Difficulty: Expert"), tooltip("minecraft:book")::toString);

        click(mc, "X");
        assertTrue(station.m_7983_());
        mc.f_91080_.m_7379_();
        assertNull(mc.f_91080_);
        assertSame(dev.f_36095_, dev.f_36096_);
        // Expert is expected, the choice made before saving, not the screen's initial selection.
        open(dev); // reopens at the chosen difficulty, from the client's copy of the station
        assertTrue(mc.standInRenderFrame().contains("Expert"), mc.standInRenderFrame()::toString);
    }

    @Test
    void aSaveOverARestrictionsFileThatDoesNotParseLeavesTheFile() throws Exception {
        before = Files.readString(file);
        // Dropping the comma after "hard" makes the JSON fail to parse.
        String broken = before.replace("\"hard\",", "\"hard\""); // a comma left out
        // Guards that the text to replace was there; otherwise the test would save over valid JSON
        // and prove nothing.
        assertNotEquals(before, broken);
        Files.writeString(file, broken);
        ServerPlayer dev = game.player();
        pos = dev.m_20183_().m_7918_(2, 0, 0);
        place(dev);
        ((ConfigurationStationBlockEntity) dev.m_9236_().m_7702_(pos)).m_6836_(0,
                new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:book"))));
        open(dev);
        click(mc, "Save");
        // The file must match the broken text exactly, so a save over a file that does not parse
        // leaves it as it was.
        assertEquals(broken, Files.readString(file));
    }

    @AfterEach
    void restore() throws Exception {
        // Writes the file back only if the test got as far as reading it.
        if (before != null) Files.writeString(file, before);
        // Reloads come after the file is restored, so cached restrictions and tooltips match it
        // again.
        ItemRestrictionManager.reload();
        RestrictionTooltipHandler.reloadTooltips();
        if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
        // Removes the station and then the ground block placed under it.
        if (pos != null) game.player().m_9236_().removeBlock(pos, false);
        if (pos != null) game.player().m_9236_().removeBlock(pos.m_7495_(), false);
        // Empties hotbar slot 0, where the first test put the book.
        game.player().m_150109_().m_6836_(0, ItemStack.f_41583_);
    }
}
