/*
 * Reads the tooltip lines the client builds for item stacks and checks the "Required Difficulty"
 * line against the restrictions JSON. It also checks that a file which does not parse falls back
 * to the bundled rules. The second test rewrites the file on disk, reloads the tooltips, and
 * restores both in finally.
 */
package com.talvevio.levelingrank.handler;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The client's tooltip shows the difficulty that levelingrank_restrictions.json asks for an item. */
class RestrictionTooltipTest {
    private final Singleplayer game = Singleplayer.get();

    private static List<String> tooltip(String itemId) {
        // Looks the item up by id in the item registry and returns its tooltip lines.
        return Minecraft.m_91087_().standInTooltip(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId))));
    }

    @Test
    void tooltipShowsRequiredDifficultyByItemAndBlockId() {
        assertTrue(tooltip("minecraft:diamond_sword").contains("Required Difficulty: Hard"));
        assertTrue(tooltip("minecraft:enchanting_table").contains("Required Difficulty: Expert"));
        // A book has no restriction, so no line starts with the label.
        assertTrue(tooltip("minecraft:book").stream().noneMatch(line -> line.startsWith("Required Difficulty")));
    }

    @Test
    void aFileThatDoesNotParseShowsTheBundledRules() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/levelingrank_restrictions.json");
        String original = Files.readString(file);
        try {
            // Dropping the comma after the "hard" value leaves invalid JSON.
            Files.writeString(file, original.replace("\"hard\",", "\"hard\"")); // a comma left out
            RestrictionTooltipHandler.reloadTooltips(); // as after a station save
            // Hard still shows, taken from the bundled rules.
            assertTrue(tooltip("minecraft:diamond_sword").contains("Required Difficulty: Hard"));
        } finally {
            Files.writeString(file, original);
            // Reloaded after the restore so later tests see the file's own rules.
            RestrictionTooltipHandler.reloadTooltips();
        }
    }
}
