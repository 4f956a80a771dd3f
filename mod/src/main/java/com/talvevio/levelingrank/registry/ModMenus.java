/*
 * Registers the two menu types, one for the configuration station and one for the entity config
 * editor, in a deferred register under levelingrank that is attached to the mod bus by register.
 */
package com.talvevio.levelingrank.registry;

import com.talvevio.levelingrank.configurationstation.menu.ConfigurationStationMenu;
import com.talvevio.levelingrank.entityconfigitem.menu.EntityConfigItemMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "levelingrank");

    /**
     * IForgeMenuType.create takes a factory that also receives the extra FriendlyByteBuf sent when
     * the server opens the menu. ConfigurationStationMenu::new and EntityConfigItemMenu::new must
     * each match that (int, Inventory, FriendlyByteBuf) shape.
     */
    public static final RegistryObject<MenuType<ConfigurationStationMenu>> CONFIGURATION_STATION =
            MENUS.register("configuration_station",
                    () -> IForgeMenuType.create(ConfigurationStationMenu::new));

    // 实体配置编辑器 Menu 类型
    public static final RegistryObject<MenuType<EntityConfigItemMenu>> ENTITY_CONFIG_ITEM =
            MENUS.register("entity_config_item",
                    () -> IForgeMenuType.create(EntityConfigItemMenu::new));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
