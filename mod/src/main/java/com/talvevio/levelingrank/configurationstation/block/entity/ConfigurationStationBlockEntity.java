/*
 * Holds a 36-slot item grid and one difficulty name for a configuration station block, saves both
 * into the block's tag, and sends them to the client so the station's screen can show them. When a
 * player opens the block, the server builds a ConfigurationStationMenu over this container, and
 * that menu's slots read and write the items list through the container methods here.
 * setSelectedDifficultyName stores a new name, marks the entity changed and requests a block
 * update. The update packet carries the same tag that m_183515_ writes, so the client copy
 * receives both the items and the name.
 */
package com.talvevio.levelingrank.configurationstation.block.entity;

import com.talvevio.levelingrank.configurationstation.menu.ConfigurationStationMenu;
import com.talvevio.levelingrank.ldifficulty.Difficulty;
import com.talvevio.levelingrank.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ConfigurationStationBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {

    /**
     * Must match ConfigurationStationMenu.CONFIG_SLOT_COUNT, because the menu adds one slot for
     * each index 0..35 of this container.
     */
    private static final int SIZE = 36; // 4 rows x 9

    /**
     * m_142466_ replaces this list as a whole, so other code should reach slots through the
     * container methods and not keep its own reference to the list.
     */
    private NonNullList<ItemStack> items =
            NonNullList.m_122780_(SIZE, ItemStack.f_41583_);

    /*
     * Stored as text using Difficulty#getName().
     */
    private String selectedDifficultyName = Difficulty.HARD.getName();

    public ConfigurationStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONFIGURATION_STATION.get(), pos, state);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(
                "screen.levelingrank.configuration_station"
        );
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ConfigurationStationMenu(
                containerId,
                playerInventory,
                this
        );
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        // Writes every stack and the difficulty into one tag; m_5995_ reuses this save through
        // m_187482_, so the client update carries both.
        ContainerHelper.m_18973_(tag, items);
        tag.m_128359_("SelectedDifficulty", selectedDifficultyName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // A fresh empty list is needed because ContainerHelper only fills the slots listed in the
        // tag, and unlisted slots would otherwise keep stale stacks.
        items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);

        // A tag without the key falls back to HARD, which matches the field's initial value.
        if (tag.m_128441_("SelectedDifficulty")) {
            selectedDifficultyName = tag.m_128461_("SelectedDifficulty");
        } else {
            selectedDifficultyName = Difficulty.HARD.getName();
        }
    }

    public String getSelectedDifficultyName() {
        return selectedDifficultyName;
    }

    public void setSelectedDifficultyName(String difficultyName) {
        // Null or blank input resets the name to HARD; other strings are not checked against
        // Difficulty here.
        if (difficultyName == null || difficultyName.isBlank()) {
            selectedDifficultyName = Difficulty.HARD.getName();
        } else {
            selectedDifficultyName = difficultyName;
        }

        // Marks the entity changed so that the next save writes the new name.
        m_6596_();
        // The client's copy, which the screen reads when it opens, gets the new choice too.
        if (f_58857_ != null && !f_58857_.m_5776_()) f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet takes its data from m_5995_, which is the full saved tag, so both the items
        // and the difficulty reach the client.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Every side exposes all 36 slots, and the two checks below accept any item in any
        // direction, so automation can move stacks in and out freely.
        int[] slots = new int[SIZE];

        for (int i = 0; i < SIZE; ++i) {
            slots[i] = i;
        }

        return slots;
    }

    @Override
    public boolean m_7155_(int index, ItemStack stack, Direction direction) {
        return true;
    }

    @Override
    public boolean m_7157_(int index, ItemStack stack, Direction direction) {
        return true;
    }

    @Override
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Marks the entity changed only when something was actually removed; an empty result means
        // the slot was empty or the amount was zero.
        ItemStack stack = ContainerHelper.m_18969_(items, slot, amount);

        if (!stack.m_41619_()) {
            m_6596_();
        }

        return stack;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole stack out without calling m_6596_.
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The stack is stored first and then trimmed in place, so the list holds the trimmed
        // object; for example, with m_6893_() at 64, a stack of 70 becomes 64.
        items.set(slot, stack);

        if (stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }

        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // With no level, or with a different block entity now at this position, the player may no
        // longer use this container.
        if (this.f_58857_ == null) {
            return false;
        }

        if (this.f_58857_.m_7702_(this.f_58858_) != this) {
            return false;
        }

        // Compares the squared distance to the block's centre against 64, which limits use to
        // players within 8 blocks.
        return player.m_20275_(
                this.f_58858_.m_123341_() + 0.5D,
                this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D
        ) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        // Sets each slot to the shared empty stack and keeps the same list object.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.f_41583_);
        }

        m_6596_();
    }
}
