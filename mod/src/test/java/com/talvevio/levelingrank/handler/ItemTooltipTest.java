/*
 * Checks the tooltip lines the client builds for item stacks, by exact text. The first test writes
 * weapon and armour tags by hand and expects fixed lines; the second crafts real items and works
 * out the expected total-damage and extra-damage lines from their tags. The static block builds
 * the game before any test looks up items or reads tooltips.
 */
package com.talvevio.levelingrank.handler;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Item tooltips as the client shows them: block use level, weapon and armor rarity lines. */
class ItemTooltipTest {
    static {
        // Forces the game to exist before the registry and client lookups below.
        Singleplayer.get();
    }

    private static Item item(String id) {
        // Looks an item up by its minecraft id in the built-in item registry.
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", id));
    }

    private static List<String> tooltip(ItemStack stack) {
        return Minecraft.m_91087_().standInTooltip(stack);
    }

    @Test
    void tooltipsShowRarityStatsAndRequirements() {
        // Blocks get a level line too: the enchanting table needs level 10 to use.
        assertTrue(tooltip(new ItemStack(item("enchanting_table"))).contains("Required level to use: 10"));

        ItemStack sword = new ItemStack(item("diamond_sword"));
        CompoundTag tag = sword.m_41784_();
        tag.m_128359_("WeaponRarity", "rarity.levelingrank.rare");
        tag.m_128405_("RarityTier", 2);
        tag.m_128347_("WeaponBonusPct", 0.25);
        // The total of 8.75 is base 7 raised by 25%, and it is shown to one decimal as 8.8.
        tag.m_128347_("WeaponTotalDmg", 8.75);
        tag.m_128347_("WeaponPierce", 3.0);
        List<String> lines = tooltip(sword);
        // The name line ends with the tier from RarityTier, here " +2".
        assertTrue(lines.get(0).endsWith(" +2"), lines::toString);
        for (String line : List.of("Rarity: Rare", " Total Damage8.8 (7.0 + 25%)", "Pierce: 3", "Attack Speed1.60", "Required level: 20"))
            assertTrue(lines.contains(line), () -> line + " in " + lines);
        // The durability line must appear exactly once.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("Durability: ")).count(), lines::toString);
        // The tooltip sets HideFlags to 2 on the stack, which hides the vanilla attribute lines.
        assertEquals(2, sword.m_41783_().m_128451_("HideFlags"), "vanilla attribute lines hidden");

        ItemStack chestplate = new ItemStack(item("diamond_chestplate"));
        chestplate.m_41784_().m_128359_("ArmorRarity", "rarity.levelingrank.epic");
        chestplate.m_41783_().m_128347_("ArmorScore", 120.0);
        List<String> armorLines = tooltip(chestplate);
        for (String line : List.of("Rarity: Epic", "Armor score: 120", "Required level: 20"))
            assertTrue(armorLines.contains(line), () -> line + " in " + armorLines);
    }

    @Test
    void craftedWeaponsShowTheirTotalDamageAndRangedBonus() {
        // The name-based UUID keeps this player's identity the same on every run.
        ServerPlayer player = Singleplayer.get().server.m_6846_().standInLogin("TooltipCrafter", UUID.nameUUIDFromBytes("TooltipCrafter".getBytes()));
        try {
            player.m_6021_(44000, 64, 0);
            player.standInCraft(new ItemStack(item("diamond_sword")));
            // Each craft is taken out of slot 0, so the bow also lands in slot 0.
            ItemStack sword = player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
            player.standInCraft(new ItemStack(item("bow")));
            ItemStack bow = player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);

            // The rolled rarity gives the bonus; the total is the base damage raised by it.
            CompoundTag tag = sword.m_41783_();
            double base = tag.m_128459_("WeaponBaseDmg"), pct = tag.m_128459_("WeaponBonusPct");
            // For base 7 and pct 0.1 this builds " Total Damage7.7 (7.0 + 10%)": the total and
            // base to one decimal, and the percentage rounded.
            String total = String.format(" Total Damage%.1f (%.1f + %d%%)", base * (1 + pct), base, Math.round(pct * 100));
            List<String> lines = tooltip(sword);
            assertTrue(lines.contains(total), () -> total + " in " + lines);

            // The bow's base bonus is shown as a whole percentage, so 0.15 becomes "Extra damage:
            // 15".
            String extra = "Extra damage: " + Math.round(bow.m_41783_().m_128459_("RangedBonusPctBase") * 100);
            List<String> bowLines = tooltip(bow);
            assertTrue(bowLines.contains(extra), () -> extra + " in " + bowLines);
        } finally {
            Singleplayer.get().server.m_6846_().standInLogout(player);
        }
    }
}
