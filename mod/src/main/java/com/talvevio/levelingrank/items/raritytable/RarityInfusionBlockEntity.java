/*
 * Holds four one-item slots, saves them under the "inventory" key, and sends its data to clients
 * through a block entity data packet and an update tag. Every content change marks the entity.
 * When f_58857_.m_5776_() is false, the change also calls m_7260_ with the entity's own position,
 * its state twice and flag 3. The same ContainerData instance goes into every RarityInfusionMenu
 * it creates, and drops() spills all slots at the block's position.
 */
package com.talvevio.levelingrank.items.raritytable;

import com.talvevio.levelingrank.items.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RarityInfusionBlockEntity extends BlockEntity implements MenuProvider {

    public final ItemStackHandler inventory = new ItemStackHandler(4) {
        @Override
        protected int getStackLimit(int slot, @NotNull ItemStack stack) {
            return 1; // Gli slot possono contenere un solo oggetto
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Runs for every change made through the handler, including setItem. f_58857_ is read
            // directly, so changes must happen once the entity has a level.
            RarityInfusionBlockEntity.this.m_6596_();
            if (!RarityInfusionBlockEntity.this.f_58857_.m_5776_()) {
                RarityInfusionBlockEntity.this.f_58857_.m_7260_(RarityInfusionBlockEntity.this.m_58899_(), RarityInfusionBlockEntity.this.m_58900_(), RarityInfusionBlockEntity.this.m_58900_(), 3);
            }
        }
    };

    private final ContainerData data;
    /**
     * This field is not written to NBT, so it restarts at 0 after each load.
     */
    private float rotation;

    public RarityInfusionBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.RARITY_INFUSION_BE.get(), pPos, pBlockState);
        this.data = new SimpleContainerData(1); // Per la sincronizzazione della GUI
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128365_("inventory", inventory.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        // Reads back the same "inventory" key that m_183515_ writes.
        inventory.deserializeNBT(pTag.m_128469_("inventory"));
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.levelingrank.rarity_infusion");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        // Every call builds a new menu, but all of them share this entity and its data.
        return new RarityInfusionMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    public ItemStack getItem(int slot) {
        return this.inventory.getStackInSlot(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        this.inventory.setStackInSlot(slot, stack);
    }

    public ContainerData getData() {
        return this.data;
    }

    // Rotazione per il rendering degli item
    public float getRenderingRotation() {
        // Each call advances the rotation by 0.5 and wraps it to 0 at 360. Starting from 0, the
        // first call returns 0.5 and the 720th returns 0, so the turning speed depends on how
        // often this is called.
        this.rotation += 0.5f;
        if (this.rotation >= 360) {
            this.rotation = 0;
        }
        return this.rotation;
    }

    public void drops() {
        // Copies the current stacks into a SimpleContainer of the same size, which
        // Containers.m_19002_ spills at f_58858_.
        SimpleContainer inv = new SimpleContainer(inventory.getSlots());
        for (int i = 0; i < inventory.getSlots(); i++) {
            inv.m_6836_(i, inventory.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inv);
    }
}
