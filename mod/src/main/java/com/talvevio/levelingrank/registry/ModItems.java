/*
 * Registers the mod's items in one deferred register under levelingrank. These are a plain item,
 * sixteen challenge crystals each built with a distinct integer from 1 to 16, a rare candy, the
 * configuration station's block item and the entity config editor. Suppliers run only when Forge
 * fires the item registry event after register attaches ITEMS to the mod bus. The block item's
 * ModBlocks.CONFIGURATION_STATION.get() therefore runs after blocks are registered.
 */
package com.talvevio.levelingrank.registry;

import com.talvevio.levelingrank.item.EntityConfigEditorItem;
import com.talvevio.levelingrank.item.ItemChallengeCrystal;
import com.talvevio.levelingrank.item.LevelingRankItem;
import com.talvevio.levelingrank.item.RareCandyItem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "levelingrank");

    /**
     * Built with default properties, unlike the crystals, candy and editor, which chain extra
     * property calls.
     */
    public static final RegistryObject<Item> LEVELINGRANK = ITEMS.register("levelingrank",
            () -> new LevelingRankItem(new Item.Properties()));

    // 使用 Rarity.EPIC 使物品名称显示为紫色
    public static final RegistryObject<Item> HARD_CRYSTAL = ITEMS.register("hard_crystal",
            () -> new ItemChallengeCrystal(1, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Each crystal passes its integer as the first constructor argument. Values run consecutively
     * in file order, e.g. EXPERT_CRYSTAL is 2 and NIGHTMARE13_CRYSTAL is 16. Adding a crystal
     * needs both an entry here and an output line in ModCreativeTabs, which lists items
     * explicitly.
     */
    public static final RegistryObject<Item> EXPERT_CRYSTAL = ITEMS.register("expert_crystal",
            () -> new ItemChallengeCrystal(2, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * NIGHTMARE_CRYSTAL has no numeric suffix yet takes 3, so each NIGHTMAREk_CRYSTAL takes k + 3;
     * e.g. NIGHTMARE5_CRYSTAL takes 8.
     */
    public static final RegistryObject<Item> NIGHTMARE_CRYSTAL = ITEMS.register("nightmare_crystal",
            () -> new ItemChallengeCrystal(3, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * All sixteen crystals share the same property chain, m_41487_(1), Rarity.EPIC and m_41486_(),
     * so only the registry id and the integer differ.
     */
    public static final RegistryObject<Item> NIGHTMARE1_CRYSTAL = ITEMS.register("nightmare1_crystal",
            () -> new ItemChallengeCrystal(4, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE2_CRYSTAL = ITEMS.register("nightmare2_crystal",
            () -> new ItemChallengeCrystal(5, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE3_CRYSTAL = ITEMS.register("nightmare3_crystal",
            () -> new ItemChallengeCrystal(6, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE4_CRYSTAL = ITEMS.register("nightmare4_crystal",
            () -> new ItemChallengeCrystal(7, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE5_CRYSTAL = ITEMS.register("nightmare5_crystal",
            () -> new ItemChallengeCrystal(8, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE6_CRYSTAL = ITEMS.register("nightmare6_crystal",
            () -> new ItemChallengeCrystal(9, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE7_CRYSTAL = ITEMS.register("nightmare7_crystal",
            () -> new ItemChallengeCrystal(10, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE8_CRYSTAL = ITEMS.register("nightmare8_crystal",
            () -> new ItemChallengeCrystal(11, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE9_CRYSTAL = ITEMS.register("nightmare9_crystal",
            () -> new ItemChallengeCrystal(12, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE10_CRYSTAL = ITEMS.register("nightmare10_crystal",
            () -> new ItemChallengeCrystal(13, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE11_CRYSTAL = ITEMS.register("nightmare11_crystal",
            () -> new ItemChallengeCrystal(14, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE12_CRYSTAL = ITEMS.register("nightmare12_crystal",
            () -> new ItemChallengeCrystal(15, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> NIGHTMARE13_CRYSTAL = ITEMS.register("nightmare13_crystal",
            () -> new ItemChallengeCrystal(16, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    // 稀有糖果
    public static final RegistryObject<Item> RARE_CANDY = ITEMS.register("rare_candy",
            () -> new RareCandyItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    // 配置站方块的物品形式
    // 配置站的说明信息写在工具提示中（红色 + 灰色两行）
    public static final RegistryObject<Item> CONFIGURATION_STATION = ITEMS.register("configuration_station",
            () -> new BlockItem(ModBlocks.CONFIGURATION_STATION.get(), new Item.Properties()) {
                // The anonymous BlockItem subclass overrides only m_7373_, appending two
                // translated lines to the tooltip list it is handed.
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                                    List<Component> tooltipComponents,
                                    TooltipFlag isAdvanced) {
                    // Calling super first keeps the default BlockItem lines above the custom ones.
                    super.m_7373_(stack, level, tooltipComponents, isAdvanced);
                    // The text comes from a translation key, so if the key is missing from the
                    // language file the raw key string is shown, still in red.
                    tooltipComponents.add(
                            Component.m_237115_("tooltip.levelingrank.configuration_station")
                                    .m_130940_(ChatFormatting.RED)
                    );
                    // The .desc key extends the base key and gives a second, gray line. The order
                    // of the two add calls fixes their order in the tooltip.
                    tooltipComponents.add(
                            Component.m_237115_("tooltip.levelingrank.configuration_station.desc")
                                    .m_130940_(ChatFormatting.GRAY)
                    );
                }
            });

    // 实体配置编辑器
    public static final RegistryObject<Item> ENTITY_CONFIG_EDITOR = ITEMS.register("entity_config_editor",
            () -> new EntityConfigEditorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Call this once with the mod event bus. Without it no item here is registered and get() on
     * these RegistryObjects fails.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
