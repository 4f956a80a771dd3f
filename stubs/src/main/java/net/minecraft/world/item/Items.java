// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Items): not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(6, -2.4f, new Item.Properties().durability(1561)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(7, -2.4f, new Item.Properties().durability(2031)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new ArmorItem(EquipmentSlot.CHEST, 8, 2, new Item.Properties().durability(528)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new ArmorItem(EquipmentSlot.CHEST, 8, 3, new Item.Properties().durability(592)));
    /**
     * Minecraft's bow is a class of its own, with the bow animation, that shoots on release; only
     * durability and use duration are kept here.
     */
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)) {
        @Override public int m_8105_(ItemStack stack) { return 72000; }
    });
    /**
     * The crossbow likewise keeps only durability and use duration, without charging or firing.
     */
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().durability(465)) {
        @Override public int m_8105_(ItemStack stack) { return 28; } // charge time 25 + 3
    });
    public static final Item ENCHANTING_TABLE = register("enchanting_table", new BlockItem(Blocks.ENCHANTING_TABLE, new Item.Properties()));
    public static final Item ANVIL = register("anvil", new BlockItem(Blocks.f_50322_, new Item.Properties()));
    public static final Item DIAMOND_ORE = register("diamond_ore", new BlockItem(Blocks.f_50089_, new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new BlockItem(Blocks.f_50722_, new Item.Properties()));

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }
}
