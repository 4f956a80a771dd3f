package com.talvevio.levelingrank.items.deconstructorblock;

import com.talvevio.levelingrank.items.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Backs the rarity deconstructor block in the world and builds its menu when one is requested. It
 * holds a one-slot ContainerData and hands that same object to every menu it creates, so all menus
 * opened on this block share it.
 */
public class RarityDeconstructorBlockEntity extends BlockEntity implements MenuProvider {

    private final ContainerData data = new SimpleContainerData(1);

    public RarityDeconstructorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RARITY_DECONSTRUCTOR_BE.get(), pos, state);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.levelingrank.rarity_deconstructor");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInv, Player player) {
        // Passing this block entity lets the menu bind its distance check to this block's level
        // and position.
        return new RarityDeconstructorMenu(containerId, playerInv, this, this.data);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RarityDeconstructorBlockEntity be) {
        // Only the server side gets past this check.
        if (level.f_46443_) return;

    }

    @Override
    public void m_7651_() {
        super.m_7651_();
    }

    public ContainerData getData() {
        return this.data;
    }
}
