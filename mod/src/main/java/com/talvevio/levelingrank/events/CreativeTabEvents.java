/*
 * Registers on the mod event bus to add four ModItems entries to one creative tab whenever that
 * tab's contents are built.
 */
package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.items.ModItems;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CreativeTabEvents {

    @SubscribeEvent
    public static void buildContents(BuildCreativeModeTabContentsEvent event) {
        // Identity comparison against this one tab key; every other tab's build is left unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            // Añade los ítems personalizados a la pestaña
            event.accept(ModItems.FUSION_FRAGMENT);
            event.accept(ModItems.RARITY_DECONSTRUCTOR_ITEM);
            event.accept(ModItems.POWER_ENCHANT_TABLE_ITEM);
            event.accept(ModItems.RARITY_INFUSION_TABLE_ITEM);
        }
    }
}
