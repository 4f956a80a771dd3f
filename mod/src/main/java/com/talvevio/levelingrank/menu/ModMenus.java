/*
 * Registers three container menu types under the levelingrank namespace through one
 * DeferredRegister. Each RegistryObject resolves to a MenuType whose factory builds the matching
 * menu from a window id and the player inventory, and all three use the same
 * FeatureFlags.f_244377_ set.
 */
package com.talvevio.levelingrank.menu;

import com.talvevio.levelingrank.items.deconstructorblock.RarityDeconstructorMenu;
import com.talvevio.levelingrank.items.powerenchant.PowerEnchantMenu;
import com.talvevio.levelingrank.items.raritytable.RarityInfusionMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    /**
     * Entries are created only when this register is attached to a mod event bus, so the
     * RegistryObjects below hold no value before then.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "levelingrank");

    /**
     * Unlike the other two factories, this one passes null for the two extra
     * RarityDeconstructorMenu constructor arguments.
     */
    public static final RegistryObject<MenuType<RarityDeconstructorMenu>> RARITY_DECONSTRUCTOR_MENU =
            MENUS.register("rarity_deconstructor", () ->
                    new MenuType<>((windowId, inv) ->
                            new RarityDeconstructorMenu(windowId, inv, null, null),
                            FeatureFlags.f_244377_
                    )
            );
    public static final RegistryObject<MenuType<PowerEnchantMenu>> POWER_ENCHANT_TABLE_MENU = MENUS.register(
            "power_enchant_table",
            () -> new MenuType<>(
                    (windowId, inv) -> new PowerEnchantMenu(windowId, inv),
                    FeatureFlags.f_244377_
            )
    );
    public static final RegistryObject<MenuType<RarityInfusionMenu>> RARITY_INFUSION_MENU = MENUS.register(
            "rarity_infusion_table",
            () -> new MenuType<>(
                    (id, inv) -> new RarityInfusionMenu(id, inv),
                    FeatureFlags.f_244377_
            )
    );



}
