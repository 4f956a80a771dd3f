// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.ChestBlockEntity): not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A single chest: 27 stacks (not saved with the level here); its menu is a three-row chest menu. */
public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>();
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override public int m_6643_() { return items.m_6643_(); }
    @Override public boolean m_7983_() { return items.m_7983_(); }
    @Override public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }
    @Override public ItemStack m_7407_(int slot, int count) { return items.m_7407_(slot, count); }
    @Override public ItemStack m_8016_(int slot) { return items.m_8016_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }
    /**
     * Does nothing, unlike vanilla, where it marks the chunk for saving.
     */
    @Override public void m_6596_() {}
    /**
     * Always true here; vanilla ends use once the player is over 8 blocks away or the chest is
     * gone.
     */
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { items.m_6211_(); }

    @Override public Component m_5446_() { return Component.m_237115_("container.chest"); }

    @Override public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }
}
