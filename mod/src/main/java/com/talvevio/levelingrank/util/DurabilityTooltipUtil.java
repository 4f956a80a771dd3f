/*
 * Appends durability information to an item tooltip. An argument-less component goes first, then
 * one gray label line. For a damageable stack without an Unbreakable NBT flag, that line holds a
 * remaining/max value colored by how much is left; otherwise it holds a yellow unbreakable text.
 */
package com.talvevio.levelingrank.util;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class DurabilityTooltipUtil {

    public static void addColoredDurabilityLine(ItemStack stack, List<Component> tooltip) {
        boolean vanillaDamageable = stack.m_41763_();
        // The tag read on the right runs only when the check on the left passes, because &&
        // short-circuits.
        boolean nbtUnbreakable = stack.m_41782_() && stack.m_41783_().m_128471_("Unbreakable");

        tooltip.add(Component.m_237119_());

        if (vanillaDamageable && !nbtUnbreakable) {
            int maxDurability = stack.m_41776_();
            int damageValue = stack.m_41773_();
            int durabilityLeft = maxDurability - damageValue;

            // Example: max 250 and damage 100 give 150/250 = 0.6, which is yellow because it is
            // above 0.33 but not above 0.66. Ratios of exactly 0.66 or 0.33 fall to the lower
            // color.
            double ratio = (double) durabilityLeft / maxDurability;
            ChatFormatting durColor;

            if (ratio > 0.66) durColor = ChatFormatting.GREEN;
            else if (ratio > 0.33) durColor = ChatFormatting.YELLOW;
            else durColor = ChatFormatting.RED;

            // Fracción restante / máxima, todo en la misma línea
            Component valueComp = Component.m_237110_(
                    "tooltip.levelingrank.durability.value",
                    new Object[]{durabilityLeft, maxDurability}
            ).m_130940_(durColor);

            // The colored value is nested as an argument inside the gray label, so it keeps its
            // own color within the gray line.
            tooltip.add(
                    Component.m_237110_(
                            "tooltip.levelingrank.durability.label",
                            new Object[]{valueComp}
                    ).m_130940_(ChatFormatting.GRAY)
            );

        } else {
            // Item sin durabilidad / indestructible → misma línea "Durabilidad: ..."
            tooltip.add(
                    Component.m_237110_(
                            "tooltip.levelingrank.durability.label",
                            new Object[]{Component.m_237115_("tooltip.levelingrank.durability.unbreakable")
                                    .m_130940_(ChatFormatting.YELLOW)}
                    ).m_130940_(ChatFormatting.GRAY)
            );
        }
    }
}
