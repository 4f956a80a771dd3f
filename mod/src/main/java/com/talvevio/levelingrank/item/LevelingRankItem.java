package com.talvevio.levelingrank.item;

import net.minecraft.world.item.Item;

/**
 * Plain item with no behavior beyond Item.
 */
public class LevelingRankItem extends Item {

    /**
     * Item básico de exemplo do Leveling Rank.
     */
    public LevelingRankItem(Properties properties) {
        super(properties);
    }
}
