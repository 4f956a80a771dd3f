/*
 * Defines one creative mode tab, leveling_rank_tab, whose icon is the hard crystal and whose
 * entries come from ModItems. Its register must be attached to the mod event bus like the others.
 * Every item it lists must be registered in ModItems, since each get() resolves a RegistryObject.
 */
package com.talvevio.levelingrank.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "levelingrank");

    public static final RegistryObject<CreativeModeTab> LEVELING_RANK_TAB =
            CREATIVE_MODE_TABS.register("leveling_rank_tab", () ->
                    CreativeModeTab.builder()
                            .m_257737_(() -> new ItemStack(ModItems.HARD_CRYSTAL.get()))
                            .m_257941_(Component.m_237115_("creativetab.levelingrank.main"))
                            .m_257501_((parameters, output) -> {
                                // 挑战结晶
                                output.m_246326_(ModItems.HARD_CRYSTAL.get());
                                // With HARD_CRYSTAL before it and the fourteen nightmare entries
                                // after it, the crystals appear in ascending order of the integer
                                // each ItemChallengeCrystal is built with in ModItems, 1 through
                                // 16.
                                output.m_246326_(ModItems.EXPERT_CRYSTAL.get());
                                // 噩梦结晶 x14
                                output.m_246326_(ModItems.NIGHTMARE_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE1_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE2_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE3_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE4_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE5_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE6_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE7_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE8_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE9_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE10_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE11_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE12_CRYSTAL.get());
                                output.m_246326_(ModItems.NIGHTMARE13_CRYSTAL.get());
                                // 稀有糖果
                                output.m_246326_(ModItems.RARE_CANDY.get());
                                // 实体配置编辑器
                                output.m_246326_(ModItems.ENTITY_CONFIG_EDITOR.get());
                                // 配置站
                                output.m_246326_(ModItems.CONFIGURATION_STATION.get());
                            })
                            .m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
