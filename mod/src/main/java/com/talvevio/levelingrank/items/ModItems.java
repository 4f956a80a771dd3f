/*
 * Registers the mod's items: the fusion fragment that the rarity deconstructor outputs, and one
 * block item for each block in ModBlocks under that block's id. Block items are built in suppliers
 * because ModBlocks entries can be read only after block registration has fired.
 */
package com.talvevio.levelingrank.items;

import com.talvevio.levelingrank.items.special.FusionFragmentItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "levelingrank");

    /**
     * Created with the RARE rarity; the deconstructor menu produces stacks of 1 to 10 of this
     * item.
     */
    public static final RegistryObject<Item> FUSION_FRAGMENT =
            ITEMS.register("fusion_fragment",
                    () -> new FusionFragmentItem(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * The last argument is a tooltip translation key, one for each block, following the
     * tooltip.levelingrank.<id> pattern.
     */
    public static final RegistryObject<Item> RARITY_DECONSTRUCTOR_ITEM = ITEMS.register("rarity_deconstructor",
            () -> new DescriptiveBlockItem(
                    ModBlocks.RARITY_DECONSTRUCTOR.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON),
                    "tooltip.levelingrank.rarity_deconstructor"
            )
    );
    public static final RegistryObject<Item> POWER_ENCHANT_TABLE_ITEM = ITEMS.register("power_enchant_table",
            () -> new DescriptiveBlockItem(
                    ModBlocks.POWER_ENCHANT_TABLE.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON),
                    "tooltip.levelingrank.power_enchant_table"
            )
    );

    public static final RegistryObject<Item> RARITY_INFUSION_TABLE_ITEM = ITEMS.register("rarity_infusion_table",
            () -> new DescriptiveBlockItem(
                    ModBlocks.RARITY_INFUSION_TABLE.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON),
                    "tooltip.levelingrank.rarity_infusion_table"
            )
    );
}
