/*
 * Backs the station's screen with 72 slots: 36 one-item edit slots over the block entity, then the
 * player's 27 main slots and 9 hotbar slots. The server builds it through the block entity's
 * m_7208_, which passes the block entity directly. The buffer constructor instead reads a block
 * position and looks the block entity up in the player's own level. The screen reads the position
 * and the difficulty name through this menu, and shift-clicks move stacks between the edit grid
 * and the player's slots.
 */
package com.talvevio.levelingrank.configurationstation.menu;

import com.talvevio.levelingrank.configurationstation.block.entity.ConfigurationStationBlockEntity;
import com.talvevio.levelingrank.registry.ModBlocks;
import com.talvevio.levelingrank.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ConfigurationStationMenu extends AbstractContainerMenu {

    /**
     * Edit slots take menu indices 0..35, the player's main rows 36..62 and the hotbar 63..71; the
     * END constants are exclusive bounds for m_38903_.
     */
    public static final int CONFIG_SLOT_COUNT = 36;

    private static final int PLAYER_INVENTORY_START = CONFIG_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;

    private static final int HOTBAR_START = PLAYER_INVENTORY_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private final ConfigurationStationBlockEntity blockEntity;
    private final Level level;
    private final BlockPos blockPos;
    private final ContainerLevelAccess access;

    /**
     * Buffer constructor; the position in the buffer must point at a station block entity in the
     * player's level, or construction throws.
     */
    public ConfigurationStationMenu(
            int containerId,
            Inventory playerInventory,
            FriendlyByteBuf extraData
    ) {
        this(
                containerId,
                playerInventory,
                getBlockEntity(playerInventory, extraData)
        );
    }

    public ConfigurationStationMenu(
            int containerId,
            Inventory playerInventory,
            ConfigurationStationBlockEntity blockEntity
    ) {
        super(ModMenus.CONFIGURATION_STATION.get(), containerId);

        this.blockEntity = blockEntity;
        // Uses the level of the owning player, so on the client this is the client level that
        // holds the synced copy.
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockEntity.m_58899_();
        // m_6875_ uses this to check the block and the player's distance.
        this.access = ContainerLevelAccess.m_39289_(this.level, this.blockPos);

        addEditSlots();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
    }

    private static ConfigurationStationBlockEntity getBlockEntity(
            Inventory playerInventory,
            FriendlyByteBuf extraData
    ) {
        // Throws instead of building a menu with no backing container.
        if (extraData == null) {
            throw new IllegalStateException(
                    "Missing menu extra data for Configuration Station"
            );
        }

        BlockPos pos = extraData.m_130135_();
        Level level = playerInventory.f_35978_.m_9236_();

        if (level.m_7702_(pos) instanceof ConfigurationStationBlockEntity blockEntity) {
            return blockEntity;
        }

        throw new IllegalStateException(
                "Missing Configuration Station block entity at " + pos
        );
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public ItemStack getEditStack(int slot) {
        return this.blockEntity.m_8020_(slot);
    }

    public String getSelectedDifficultyName() {
        return this.blockEntity.getSelectedDifficultyName();
    }

    @Override
    public boolean m_6875_(Player player) {
        // Closes the menu once the block at blockPos is no longer the station block or the player
        // is too far away.
        return m_38889_(
                this.access,
                player,
                ModBlocks.CONFIGURATION_STATION.get()
        );
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returning an empty stack tells the caller to stop repeating the shift-click; otherwise
        // the copy of the original stack is returned.
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot sourceSlot = this.f_38839_.get(index);

        if (sourceSlot == null || !sourceSlot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack sourceStack = sourceSlot.m_7993_();
        copiedStack = sourceStack.m_41777_();

        // From the edit grid, stacks go to player slots 36..71 searched from the end, so the
        // hotbar fills first; from the player, they go into edit slots 0..35 from the start.
        if (index < CONFIG_SLOT_COUNT) {
            if (!m_38903_(
                    sourceStack,
                    PLAYER_INVENTORY_START,
                    HOTBAR_END,
                    true
            )) {
                // Nothing could move, so nothing changed.
                return ItemStack.f_41583_;
            }
        } else {
            if (!m_38903_(sourceStack, 0, CONFIG_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }

        // An emptied source is reset to the empty stack; otherwise the slot is told that its stack
        // changed.
        if (sourceStack.m_41619_()) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }

        return copiedStack;
    }

    /*
     * Each configuration slot holds a single item.
     */
    private void addEditSlots() {
        int startX = 8;
        int startY = 20;

        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                // Row-major index: row 2, column 3 gives slot 21 at x 62, y 56; 4 rows of 9
                // already stop at 35, so the break never fires with the current count.
                int slot = column + row * 9;

                if (slot >= CONFIG_SLOT_COUNT) {
                    break;
                }

                m_38897_(new Slot(
                        this.blockEntity,
                        slot,
                        startX + column * 18,
                        startY + row * 18
                ) {
                    // This limit of 1 applies to the menu slot only; the block entity's own
                    // container methods do not use it.
                    @Override
                    public int m_6641_() {
                        return 1;
                    }
                });
            }
        }
    }

    private void addPlayerInventory(Inventory playerInventory) {
        int startX = 8;
        int startY = 148;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9..35 hold the main rows, hence the + 9; the rows land at y
                // 148, 166 and 184.
                m_38897_(new Slot(
                        playerInventory,
                        column + row * 9 + 9,
                        startX + column * 18,
                        startY + row * 18
                ));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        int startX = 8;
        int y = 206;

        for (int slot = 0; slot < 9; slot++) {
            // Inventory indices 0..8 are the hotbar, placed at y 206, which leaves a gap below the
            // last main row that ends at 202.
            m_38897_(new Slot(
                    playerInventory,
                    slot,
                    startX + slot * 18,
                    y
            ));
        }
    }
}
