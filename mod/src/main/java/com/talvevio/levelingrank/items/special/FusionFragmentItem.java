package com.talvevio.levelingrank.items.special;

import net.minecraft.world.item.Item;

/**
 * Currency of the tables: the deconstructor yields it, the power enchant and rarity infusion
 * tables spend it.
 */
public class FusionFragmentItem extends Item {

    public FusionFragmentItem(Properties properties) {
        super(properties);
    }
}
