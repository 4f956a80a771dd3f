/*
 * Holds the single-item state behind the power enchant block: a one-slot ItemStackHandler capped
 * at one item, saved and loaded under the "inventory" tag and sent to the client in a block entity
 * data packet. Every slot change marks the entity changed. When f_58857_.m_5776_() is false, it
 * also calls m_7260_ with the current state. The entity acts as the MenuProvider that
 * PowerEnchantBlock opens and supplies getItem, which gates the block's particles. It empties its
 * contents through drops() when the block is replaced.
 */
package com.talvevio.levelingrank.items.powerenchant;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PowerEnchantBlockEntity extends BlockEntity implements MenuProvider {
    public final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected int getStackLimit(int slot, @NotNull ItemStack stack) {
            return 1; // Limits the table to only hold 1 item
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Mark the block entity as changed so it gets saved
            PowerEnchantBlockEntity.this.m_6596_();

            // This tells the client to update if you put something in/out
            if(!PowerEnchantBlockEntity.this.f_58857_.m_5776_()) {
                PowerEnchantBlockEntity.this.f_58857_.m_7260_(PowerEnchantBlockEntity.this.m_58899_(),
                        PowerEnchantBlockEntity.this.m_58900_(), PowerEnchantBlockEntity.this.m_58900_(), 3);
            }
        }
    };    private final ContainerData data = new SimpleContainerData(2);
    /**
     * Kept only in memory and never written by m_183515_, so it restarts at 0 after loading.
     */
    private float rotation;

    public PowerEnchantBlockEntity(BlockPos pPos, BlockState pState) {
        super(ModBlockEntities.POWER_ENCHANT_TABLE_BE.get(), pPos, pState);
    }

    // SAVE
    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        // The key must match the one read back in m_142466_, or the loaded inventory will not see
        // the saved contents.
        pTag.m_128365_("inventory", inventory.serializeNBT());
    }
    // LOAD
    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        inventory.deserializeNBT(pTag.m_128469_("inventory"));
    }

    // SYNC
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    // MENU & CONTAINER
    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.levelingrank.power_enchant_table");
    }

    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        // Every menu opened from this entity receives this same entity and the same two-value
        // ContainerData instance.
        return new PowerEnchantMenu(pContainerId, pPlayerInventory, this, this.data);
    }

    public ItemStack getItem(int index) { return inventory.getStackInSlot(index); }
    public void setItem(int index, ItemStack stack) { inventory.setStackInSlot(index, stack); }
    public ContainerData getData() { return data; }

    // RENDER ROTATION
    public float getRenderingRotation() {
        // Advances 0.5 per call and wraps: 359.5 + 0.5 = 360 resets to 0, so 360 is never returned
        // and a full turn takes 720 calls. Any extra call per frame makes the spin faster.
        rotation += 0.5f;
        if(rotation >= 360) rotation = 0;
        return rotation;
    }

    public void drops() {
        // Copies each handler slot into a SimpleContainer of the same size, then hands that copy
        // to Containers.m_19002_ at f_58858_.
        SimpleContainer inventory = new SimpleContainer(this.inventory.getSlots());
        for(int i = 0; i < this.inventory.getSlots(); i++) {
            inventory.m_6836_(i, this.inventory.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }
}
