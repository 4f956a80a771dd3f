// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.MenuScreens): not the game's code.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.f_39957_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
    }

    /** register (vanilla bounds U by Screen & MenuAccess<M>; javac cannot infer that for the mod's implicit lambdas, so U extends Screen). */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Stand-in for the client's open-screen packet: builds the registered screen of the menu and shows it (unregistered: none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void standInOpen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        Minecraft mc = Minecraft.m_91087_();
        if (constructor == null) System.err.println("[stand-in] no screen registered for menu type " + type);
        else mc.m_91152_(constructor.create(menu, mc.f_91074_.m_150109_(), title));
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
