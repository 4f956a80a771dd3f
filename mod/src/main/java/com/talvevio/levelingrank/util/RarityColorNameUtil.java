/*
 * Returns an item stack's display name recoloured by the rarity key stored under "WeaponRarity" in
 * its tag, using WeaponRarityUtil's colour lookup, or the plain name when the stack has no such
 * entry.
 */
package com.talvevio.levelingrank.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

public class RarityColorNameUtil {

    public static Component getColoredName(ItemStack stack) {
        Component baseName = stack.m_41786_();
        if (stack.m_41782_() && stack.m_41783_().m_128441_("WeaponRarity")) {
            String rarityKey = stack.m_41783_().m_128461_("WeaponRarity");
            int colorHex = WeaponRarityUtil.getRarityColor(rarityKey);
            return baseName.m_6881_().m_130938_(style -> style.m_131148_(TextColor.m_131266_(colorHex)));
        }
        return baseName;
    }
}
