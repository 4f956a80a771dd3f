// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.InventoryMenu): not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu (container id 0): one slot per inventory index; no crafting grid. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 0, 0));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
