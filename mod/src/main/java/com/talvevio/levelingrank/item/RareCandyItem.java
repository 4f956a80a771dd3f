package com.talvevio.levelingrank.item;

import net.minecraft.world.item.Item;

/**
 * Rare candy; its use on an owned pet is handled by RareCandyHandler.
 */
public class RareCandyItem extends Item {

    public RareCandyItem(Properties properties) {
        super(properties);
    }
}
