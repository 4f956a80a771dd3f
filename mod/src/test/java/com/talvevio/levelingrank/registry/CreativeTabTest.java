/*
 * Builds creative tabs as the inventory does and checks the items each one displays. Each test
 * takes a tab from the creative tab registry, runs buildContents, and maps every displayed stack
 * to a string. The mod's tab must match an ordered list exactly and show a set title and icon,
 * while the vanilla tab need only contain four given ids.
 */
package com.talvevio.levelingrank.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The mod's creative tab (its title, icon and items in order) and what the mod adds to a vanilla tab, as the creative inventory builds them. */
class CreativeTabTest {
    private final Singleplayer game = Singleplayer.get();

    @Test
    void tabListsTheCrystalsCandyEditorAndStation() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(new ResourceLocation("levelingrank:leveling_rank_tab"));
        // getDisplayItems stays empty until the contents are built, and both tests pass an empty
        // feature-flag set.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(new FeatureFlagSet(), true));
        List<String> expected = new ArrayList<>(List.of("levelingrank:hard_crystal", "levelingrank:expert_crystal", "levelingrank:nightmare_crystal"));
        // Adds nightmare1 to nightmare13, so 3 + 13 + 3 gives 19 expected ids, with
        // levelingrank:nightmare1_crystal fourth.
        for (int i = 1; i <= 13; i++) expected.add("levelingrank:nightmare" + i + "_crystal");
        expected.addAll(List.of("levelingrank:rare_candy", "levelingrank:entity_config_editor", "levelingrank:configuration_station"));
        // List equality checks order and count, so a missing, extra, duplicated or swapped item
        // fails the test.
        assertEquals(expected, tab.getDisplayItems().stream().map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString()).toList());
        assertEquals("Leveling Rank", tab.getDisplayName().getString());
        assertSame(ModItems.HARD_CRYSTAL.get(), tab.getIconItem().m_41720_());
    }

    @Test
    void ingredientsTabListsTheFragmentAndTheThreeTables() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(CreativeModeTabs.f_256968_.m_135782_());
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(new FeatureFlagSet(), true));
        List<String> ids = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString()).toList();
        // containsAll ignores order and other items, and the ids are printed only on failure.
        assertTrue(ids.containsAll(List.of("levelingrank:fusion_fragment", "levelingrank:rarity_deconstructor",
                "levelingrank:power_enchant_table", "levelingrank:rarity_infusion_table")), ids::toString);
    }
}
