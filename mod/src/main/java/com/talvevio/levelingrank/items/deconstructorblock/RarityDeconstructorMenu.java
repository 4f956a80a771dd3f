package com.talvevio.levelingrank.items.deconstructorblock;

import com.talvevio.levelingrank.items.ModItems;
import com.talvevio.levelingrank.menu.ModMenus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Runs the rarity deconstructor screen. The player puts a rarity-tagged item in slot 0, and each
 * change there rebuilds a preview stack of fusion fragments in slot 1. Taking the preview takes it
 * whole and empties both slots, which consumes the input. Both slots live in a private two-slot
 * container owned by this menu rather than by the block entity, so nothing stays in the block
 * between sessions.
 */
public class RarityDeconstructorMenu extends AbstractContainerMenu {

    private final SimpleContainer privateItems = new SimpleContainer(2);
    @Nullable private final RarityDeconstructorBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public RarityDeconstructorMenu(int id, Inventory playerInv,
                                   @Nullable RarityDeconstructorBlockEntity blockEntity,
                                   @Nullable ContainerData data) {
        super(ModMenus.RARITY_DECONSTRUCTOR_MENU.get(), id);

        this.blockEntity = blockEntity;
        // With a block entity, the access is bound to its level and position; a menu built with
        // null gets the fallback constant instead.
        this.access = blockEntity != null
                ? ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_())
                : ContainerLevelAccess.f_39287_;

        // A menu built without data gets a fresh one-slot holder that matches the block entity's
        // single slot, so the data registration at the end of the constructor always receives a
        // non-null object of the same size.
        ContainerData usedData = data != null ? data : new SimpleContainerData(1);


        this.m_38897_(new Slot(this.privateItems, 0, 44, 35) {
            @Override
            public void m_6654_() {
                super.m_6654_();
                // Every change to the input slot reruns updatePreview, so slot 1 always mirrors
                // what slot 0 would yield.
                updatePreview();
            }
        });

        this.m_38897_(new Slot(this.privateItems, 1, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            // Any take removes the whole output, since taking it consumes the input.
            @Override
            public ItemStack m_6201_(int amount) {
                return super.m_6201_(this.m_7993_().m_41613_());
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                super.m_142406_(player, stack);
                // Slot 0 is emptied whole, whatever its count, and slot 1 is cleared after the
                // super call has handed over the taken stack.
                RarityDeconstructorMenu.this.privateItems.m_6836_(0, ItemStack.f_41583_);
                RarityDeconstructorMenu.this.privateItems.m_6836_(1, ItemStack.f_41583_);
            }
        });

        // Player slots come after the two private slots, so menu indices 2 to 28 are the main
        // inventory and 29 to 37 are the hotbar.
        addPlayerInventory(playerInv);
        addPlayerHotbar(playerInv);


        this.m_38884_(usedData);
    }

    private void updatePreview() {
        ItemStack input = this.privateItems.m_8020_(0);
        if (input.m_41619_() || !input.m_41782_()) {
            this.privateItems.m_6836_(1, ItemStack.f_41583_);
            return;
        }

        CompoundTag tag = input.m_41783_();

        // Items flagged as player crafted, melee or ranged, yield no fragments.
        if (tag.m_128471_("PlayerCrafted") || tag.m_128471_("RangedPlayerCrafted")) {
            this.privateItems.m_6836_(1, ItemStack.f_41583_);
            return;
        }

        String key = getRarityKey(input);
        // A null key gives a count of 0, which the check below treats as nothing to offer.
        int count = key != null ? getFragmentCount(key) : 0;

        if (key == null || key.isEmpty() || count <= 0) {
            this.privateItems.m_6836_(1, ItemStack.f_41583_);
            return;
        }

        ItemStack output = new ItemStack(ModItems.FUSION_FRAGMENT.get(), count);

        this.privateItems.m_6836_(1, output);
    }

    private String getRarityKey(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;

        // The tags are checked in a fixed order, so an item carrying more than one rarity tag is
        // scored by WeaponRarity first, then RangedWeaponRarity, then ArmorRarity. Tags holding an
        // empty string are skipped.
        if (tag.m_128441_("WeaponRarity") && !tag.m_128461_("WeaponRarity").isEmpty()) {
            return tag.m_128461_("WeaponRarity");
        } else if (tag.m_128441_("RangedWeaponRarity") && !tag.m_128461_("RangedWeaponRarity").isEmpty()) {
            return tag.m_128461_("RangedWeaponRarity");
        } else if (tag.m_128441_("ArmorRarity") && !tag.m_128461_("ArmorRarity").isEmpty()) {
            return tag.m_128461_("ArmorRarity");
        }

        return null;
    }

    /**
     * Maps the ten rarity keys to 1 through 10 fragments in tier order; for example, an
     * ArmorRarity of rarity.levelingrank.epic yields 4. Any other key gives 0, which clears the
     * preview.
     */
    private int getFragmentCount(String rarityKey) {
        return switch (rarityKey) {
            case "rarity.levelingrank.common" -> 1;
            case "rarity.levelingrank.uncommon" -> 2;
            case "rarity.levelingrank.rare" -> 3;
            case "rarity.levelingrank.epic" -> 4;
            case "rarity.levelingrank.legendary" -> 5;
            case "rarity.levelingrank.mythic" -> 6;
            case "rarity.levelingrank.divine" -> 7;
            case "rarity.levelingrank.exotic" -> 8;
            case "rarity.levelingrank.celestial" -> 9;
            case "rarity.levelingrank.infernal" -> 10;
            default -> 0;
        };
    }

    @Override
    public boolean m_6875_(Player player) {
        // The 64.0 limit is measured from the block's centre, with each coordinate offset by 0.5;
        // true is the answer when the access has no level and position.
        return this.access.m_39299_((level, pos) -> player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /**
     * The input left in slot 0 goes back to the player; slot 1 only previews the fragments.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Slot 1 is emptied first so the preview is not returned along with the input.
        this.privateItems.m_8016_(1);
        this.m_150411_(player, this.privateItems);
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    private void addPlayerInventory(Inventory playerInv) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices start at 9 because 0 to 8 belong to the hotbar; for example,
                // row 1, column 2 gives index 2 + 9 + 9 = 20, drawn at x 44, y 102.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInv) {
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 142));
        }
    }
}
