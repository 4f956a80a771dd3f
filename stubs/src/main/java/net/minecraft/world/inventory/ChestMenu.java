// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.ChestMenu): not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest's menu: the chest's slots, then the player's 36 inventory slots (the mod knows it by its class name). */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(MenuType.f_39957_, containerId);
        for (int i = 0; i < rows * 9; i++) m_38897_(new Slot(container, i, 0, 0));
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i, 0, 0));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(containerId, inventory, container, 3);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
