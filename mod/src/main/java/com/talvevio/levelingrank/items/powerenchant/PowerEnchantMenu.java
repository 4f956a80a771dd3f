/*
 * Runs a one-slot menu that upgrades the rarity tier of an item held in a power-enchant table,
 * paying Fusion Fragments from the player's inventory. The item lives in the block entity, and the
 * menu's container forwards its slot reads and writes there. Button id 0 triggers
 * onPowerEnchantServer, which checks the rarity tag, cost and a random roll, then writes the new
 * tier and derived stats back into the item's tag. The UI getters at the end read the same tags
 * and the same cost and chance rules to build previews.
 */
package com.talvevio.levelingrank.items.powerenchant;

import com.talvevio.levelingrank.handler.RangedWeaponRestrictionHandler;
import com.talvevio.levelingrank.handler.WeaponRestrictionHandler;
import com.talvevio.levelingrank.items.ModBlocks;
import com.talvevio.levelingrank.items.ModItems;
import com.talvevio.levelingrank.menu.ModMenus;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Slot 0 is the table slot, slots 1 to 5 are the player's armor and offhand, slots 6 to 32 are the
 * main inventory and slots 33 to 41 are the hotbar.
 */
public class PowerEnchantMenu extends AbstractContainerMenu {
    /**
     * Shifts the player inventory and hotbar grid right and down from the usual container layout.
     */
    private static final int PLAYER_INV_X_OFFSET = 26;
    private static final int PLAYER_INV_Y_OFFSET = 36;
    /**
     * Null in the client-side menu, so every method that touches it checks for null first.
     */
    @Nullable
    private final PowerEnchantBlockEntity blockEntity;
    /**
     * Wraps the block entity's slot 0 when it exists; otherwise the item is held in a local
     * one-slot container.
     */
    private final Container container;
    /**
     * Also the cap for the tier written on success; cost and chance both drop to zero at this
     * tier.
     */
    public static final int MAX_TIER = 10;
    public static final int FREE_SAFE_TIER = 5; // Tiers 1..5 have no failure; higher tiers can fail.

    /**
     * When data is null, a local two-value data holder is tracked instead.
     */
    public PowerEnchantMenu(int id, Inventory playerInv, @Nullable PowerEnchantBlockEntity blockEntity, @Nullable ContainerData data) {
        super(ModMenus.POWER_ENCHANT_TABLE_MENU.get(), id);
        this.blockEntity = blockEntity;
        // The four overrides send slot reads, writes, splits and removals to the block entity, so
        // the menu and the table share one stored item.
        this.container = new SimpleContainer(1) {
            @Override public ItemStack m_8020_(int slot) { return blockEntity != null ? blockEntity.getItem(slot) : super.m_8020_(slot); }
            @Override public void m_6836_(int slot, ItemStack stack) { if (blockEntity != null) blockEntity.setItem(slot, stack); else super.m_6836_(slot, stack); }
            // Splits the amount from the block entity's stack, then writes the reduced stack back
            // so the block entity sees the change.
            @Override public ItemStack m_7407_(int slot, int amount) { if (blockEntity != null) { ItemStack stack = blockEntity.getItem(slot); if (stack.m_41619_()) return ItemStack.f_41583_; ItemStack result = stack.m_41620_(amount); blockEntity.setItem(slot, stack); return result; } return super.m_7407_(slot, amount); }
            // Returns the whole stack and clears the block entity's slot.
            @Override public ItemStack m_8016_(int slot) { if (blockEntity != null) { ItemStack stack = blockEntity.getItem(slot); blockEntity.setItem(slot, ItemStack.f_41583_); return stack; } return super.m_8016_(slot); }
        };
        ContainerData usedData = data != null ? data : new SimpleContainerData(2);
        // Added first so that the table slot has index 0.
        this.m_38897_(new Slot(container, 0, 71, 30));
        int armorX = 34;
        int baseArmorY = 12;
        // Player inventory indices 39 down to 36 are placed at y 12, 30, 48 and 66, with index 40
        // at y 84, all in one column at x 34.
        this.m_38897_(new Slot(playerInv, 39, armorX, baseArmorY));
        this.m_38897_(new Slot(playerInv, 38, armorX, baseArmorY + 18));
        this.m_38897_(new Slot(playerInv, 37, armorX, baseArmorY + 36));
        this.m_38897_(new Slot(playerInv, 36, armorX, baseArmorY + 54));
        this.m_38897_(new Slot(playerInv, 40, armorX, baseArmorY + 72));
        // Main inventory before hotbar, so that the hotbar slots come last in the menu's slot
        // order.
        this.addPlayerInventory(playerInv);
        this.addPlayerHotbar(playerInv);
        this.m_38884_(usedData);
    }

    /**
     * The client-side constructor, with no block entity and fresh two-value data.
     */
    public PowerEnchantMenu(int id, Inventory playerInv) {
        this(id, playerInv, null, new SimpleContainerData(2));
    }

    /** The server's menu closes once the table is gone or the player is more than 8 blocks from it; the client's copy, built without a block entity, stays valid. */
    @Override public boolean m_6875_(Player player) { return blockEntity == null || m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()), player, ModBlocks.POWER_ENCHANT_TABLE.get()); }

    private void addPlayerInventory(Inventory playerInv) {
        // Inventory indices 9 to 35 are placed in three rows at y 120, 138 and 156, with x running
        // from 34 in 18-pixel steps.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInv, col + row * 9 + 9, PLAYER_INV_X_OFFSET + col * 18 + 8, PLAYER_INV_Y_OFFSET + 84 + row * 18));
    }

    /**
     * Hotbar indices 0 to 8 are placed at y 178, four pixels below the last inventory row.
     */
    private void addPlayerHotbar(Inventory playerInv) {
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInv, col, PLAYER_INV_X_OFFSET + col * 18 + 8, PLAYER_INV_Y_OFFSET + 84 + 3 * 18 + 4));
    }

    /**
     * Returns an empty stack for every index, so quick moves transfer nothing in this menu.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /** Fusion Fragment cost for going from currentTier -> currentTier+1. */
    public int getCostForTier(String rarityKey, int tier) {
        // Out-of-range tiers cost 0. The cost is 1 plus the rarity index for steps into tiers 1 to
        // 5 and one more after that. For example, with rarity index 2, tier 3 costs 3 and tier 7
        // costs 4.
        if (tier < 0 || tier >= MAX_TIER) return 0;
        int nextTier = tier + 1;
        int rarityIndex = WeaponRarityUtil.getRarityIndex(rarityKey);
        int baseLow = 1 + rarityIndex;
        int baseHigh = baseLow + 1;
        return nextTier <= FREE_SAFE_TIER ? baseLow : baseHigh;
    }

    /**
     * Chance is 1.0 below tier 5, then falls from 0.80 at tier 5 to 0.20 at tier 9. Tier 10 and
     * above fall to 0.0.
     */
    public double getSuccessChanceForTier(int tier) { // chance to reach tier+1
        if (tier < FREE_SAFE_TIER) return 1.0;
        return switch (tier) {
            case 5 -> 0.80;
            case 6 -> 0.60;
            case 7 -> 0.40;
            case 8 -> 0.30;
            case 9 -> 0.20;
            default -> 0.0;
        };
    }

    /**
     * Sums the counts of every stack of the given item across all inventory slots, whatever their
     * position.
     */
    private int countCostItem(Player player, Item costItem) {
        int count = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == costItem) count += s.m_41613_();
        }
        return count;
    }

    /**
     * Takes from slots in index order until the amount is paid. Callers must check countCostItem
     * first, because a shortfall is left unpaid without an error.
     */
    private void consumeCostItem(Player player, Item costItem, int amount) {
        int remaining = amount;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_() || s.m_41720_() != costItem) continue;
            int toRemove = Math.min(remaining, s.m_41613_());
            s.m_41774_(toRemove);
            // Clears the slot once its stack is used up.
            if (s.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            remaining -= toRemove;
        }
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only id 0 is handled; other ids report that nothing happened.
        if (id == 0) {
            onPowerEnchantServer(player);
            return true;
        }
        return false;
    }

    /**
     * Any failed check returns early without consuming fragments or changing the item.
     */
    private void onPowerEnchantServer(Player player) {
        // Runs only with a block entity in a server-side level; the client copy does nothing.
        if (blockEntity == null || blockEntity.m_58904_() == null || blockEntity.m_58904_().m_5776_()) return;
        ItemStack stack = blockEntity.getItem(0);
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        // Armor is tested first, so an item that is both armor and ranged is treated as armor.
        boolean isArmor = stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem;
        boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack);
        boolean isWeapon = !isArmor && !isRanged;
        // Each item kind reads its rarity from its own tag key, and an item without it cannot be
        // upgraded.
        String rarityKeyTag = isArmor ? "ArmorRarity" : (isRanged ? "RangedWeaponRarity" : "WeaponRarity");
        if (!tag.m_128441_(rarityKeyTag)) return;
        String rarityKey = tag.m_128461_(rarityKeyTag);
        if (rarityKey == null || rarityKey.isEmpty()) return;

        // A missing tier counts as 0. Armor and ranged weapons keep their tier under their own key.
        String tierKey = tierKey(stack);
        int tier = tag.m_128441_(tierKey) ? tag.m_128451_(tierKey) : 0;
        // A maxed item is refused before any cost is counted.
        if (tier >= MAX_TIER) return;

        int cost = getCostForTier(rarityKey, tier);
        Item costItem = ModItems.FUSION_FRAGMENT.get();
        int have = countCostItem(player, costItem);
        // Needs the full cost to be on hand, since consumeCostItem stops silently when it runs
        // short.
        if (have < cost) return;

        double successChance = getSuccessChanceForTier(tier);
        boolean success = true;
        // Tiers below 5 skip the roll entirely. Otherwise a roll of 0.35 at tier 6 succeeds,
        // because 0.35 is below 0.60.
        if (successChance < 1.0) {
            double roll = blockEntity.m_58904_().m_213780_().m_188500_();
            success = roll < successChance;
        }

        // Consume cost always; consumed on fail too.
        consumeCostItem(player, costItem, cost);

        // On failure only a sound plays at the table, and the tier and stats are left unchanged.
        if (!success) {
            if (blockEntity.m_58904_() instanceof ServerLevel s) {
                s.m_5594_(null, blockEntity.m_58899_(), net.minecraft.sounds.SoundEvents.f_11668_, net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            // Keep the same item; no rarity change on failure.
            return;
        }

        // Success: advance tier
        tier = Math.min(MAX_TIER, tier + 1);
        // The tier is written under RarityTier for every kind and also under the kind's own key,
        // so armor and ranged items carry both.
        tag.m_128405_("RarityTier", tier);
        tag.m_128405_(tierKey, tier);

        // Apply current-tier effects
        if (isArmor) {
            tag.m_128405_("ArmorRarityTier", tier);
            // ArmorScore derived from rarity & tier in ArmorRarityUtil
            double armorScore = ArmorRarityUtil.getTierArmorScore(rarityKey, tier);
            // Base and current score are both set to the tier score, and the bonus percentage is
            // reset to zero.
            tag.m_128347_("ArmorBaseScore", armorScore);
            tag.m_128347_("ArmorScore", armorScore);
            tag.m_128347_("ArmorBonusPct", 0.0);
        } else if (isRanged) {
            double baseDamage = tag.m_128459_("RangedBaseDmg");
            // A base damage of zero or below, which includes a missing value, becomes 5.0 and is
            // saved.
            if (baseDamage <= 0) { baseDamage = 5.0; tag.m_128347_("RangedBaseDmg", baseDamage); }

            // Rarity-based tier bonus
            double tierBonusPct = RangedRarityUtil.getTierBonusPct(rarityKey, tier);
            tag.m_128347_("RangedBonusPct", tierBonusPct);

            // The bonus percentage is a fraction. For example, a base of 8.0 at 0.25 gives a bonus
            // of 2.0 and a total of 10.0.
            double bonus = baseDamage * tierBonusPct;
            tag.m_128347_("RangedBonusDmg", bonus);
            tag.m_128347_("RangedTotalDmg", baseDamage + bonus);

            // Pierce for this tier
            double pierce = RangedRarityUtil.getTierPierce(rarityKey, tier);
            tag.m_128347_("RangedPierce", pierce);

        } else {
            double baseDamage = tag.m_128459_("WeaponBaseDmg");
            // A base of zero or below is replaced by the weapon's own base damage and stored, so
            // later tiers scale from the same base.
            if (baseDamage <= 0) { baseDamage = WeaponRestrictionHandler.getWeaponBaseDamage(stack); tag.m_128347_("WeaponBaseDmg", baseDamage); }

            double tierBonusPct = WeaponRarityUtil.getTierBonusPct(rarityKey, tier);
            tag.m_128347_("WeaponBonusPct", tierBonusPct);

            // Only base times percentage is added, so bonuses from earlier tiers do not stack up.
            double bonus = baseDamage * tierBonusPct;
            tag.m_128347_("WeaponBonusDmg", bonus);
            tag.m_128347_("WeaponTotalDmg", baseDamage + bonus);

            // Pierce for this tier
            double pierce = WeaponRarityUtil.getTierPierce(rarityKey, tier);
            tag.m_128347_("WeaponPierce", pierce);
        }

        // Writes the tag and the stack back, then marks the block entity changed so the new tier
        // is saved and synced.
        stack.m_41751_(tag);
        blockEntity.setItem(0, stack);
        blockEntity.m_6596_();
        if (blockEntity.m_58904_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.m_5594_(null, blockEntity.m_58899_(), net.minecraft.sounds.SoundEvents.f_11887_, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

        /**
         * Reads the menu's container, so it works in both the client and server copies.
         */
        public boolean hasItem() {
        ItemStack stack = container.m_8020_(0);
        return !stack.m_41619_();
    }

    public boolean isArmorItem() {
        ItemStack stack = container.m_8020_(0);
        return !stack.m_41619_() && stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem;
    }

    public ItemStack getInputStack() { return container.m_8020_(0); }

    public void setPreviewStack(ItemStack preview) {
        // no-op
    }
    /**
     * The armor check comes first, matching the order used in onPowerEnchantServer.
     */
    private static String tierKey(ItemStack stack) {
        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem) return "ArmorRarityTier";
        return RangedWeaponRestrictionHandler.isRangedWeapon(stack) ? "RangedRarityTier" : "RarityTier";
    }
// UI helper getters
    public int getCurrentTier() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return 0; return stack.m_41783_().m_128451_(tierKey(stack)); }
    /**
     * Armor gets no damage bonus, so it always shows 0.0. Weapons without a rarity key also show
     * 0.0.
     */
    public double getCurrentBonusPct() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return 0.0;
        boolean isArmor = stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem;
        boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack);
        int tier = stack.m_41783_().m_128451_(tierKey(stack));
        if (isArmor) return 0.0;
        if (isRanged) {
            String rarityKey = stack.m_41783_().m_128461_("RangedWeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return 0.0;
            return RangedRarityUtil.getTierBonusPct(rarityKey, tier);
        } else {
            String rarityKey = stack.m_41783_().m_128461_("WeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return 0.0;
            return WeaponRarityUtil.getTierBonusPct(rarityKey, tier);
        }
    }
    /**
     * A maxed item shows its current bonus as the next one, so the preview does not change.
     */
    public double getNextBonusPct() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return 0.0;
        boolean isArmor = stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem;
        boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack);
        int tier = stack.m_41783_().m_128451_(tierKey(stack));
        if (tier >= MAX_TIER) return getCurrentBonusPct();
        if (isArmor) return 0.0;
        if (isRanged) {
            String rarityKey = stack.m_41783_().m_128461_("RangedWeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return 0.0;
            return RangedRarityUtil.getTierBonusPct(rarityKey, tier + 1);
        } else {
            String rarityKey = stack.m_41783_().m_128461_("WeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return 0.0;
            return WeaponRarityUtil.getTierBonusPct(rarityKey, tier + 1);
        }
    }
    /**
     * Looks up cost the same way as onPowerEnchantServer, but returns 0 instead of refusing when
     * the rarity is missing or the tier is maxed.
     */
    public int getCostForCurrent() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return 0; int tier = stack.m_41783_().m_128451_(tierKey(stack));
        String rarityKey;
        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem) rarityKey = stack.m_41783_().m_128461_("ArmorRarity");
        else if (RangedWeaponRestrictionHandler.isRangedWeapon(stack)) rarityKey = stack.m_41783_().m_128461_("RangedWeaponRarity");
        else rarityKey = stack.m_41783_().m_128461_("WeaponRarity");
        if (rarityKey == null || rarityKey.isEmpty()) return 0; if (tier >= MAX_TIER) return 0; return getCostForTier(rarityKey, tier);
    }

    /**
     * Gives 0.0 for an empty item, an item without a tag or a maxed item, so the UI can show no
     * chance at all.
     */
    public double getSuccessChanceForCurrent() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return 0.0; int tier = stack.m_41783_().m_128451_(tierKey(stack)); if (tier >= MAX_TIER) return 0.0; return getSuccessChanceForTier(tier); }
    /**
     * Counts the same fragment item that the upgrade consumes.
     */
    public int getPlayerCostHave(Player player) { return countCostItem(player, ModItems.FUSION_FRAGMENT.get()); }

    /**
     * Returns null when there is no item, no tag or no rarity key, and a negative tier is read as
     * 0. Armor shows whole-number scores, while weapons show the fraction times 100 with no
     * decimals, so 0.25 shows as 25%. A maxed item shows MAX in place of the next tier.
     */
    public Component getRarityInfoLine() { ItemStack stack = container.m_8020_(0); if (stack.m_41619_() || !stack.m_41782_()) return null; boolean isArmor = stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem; boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack); int tier = stack.m_41783_().m_128451_(tierKey(stack)); if (tier < 0) tier = 0; if (isArmor) { String rarityKey = stack.m_41783_().m_128461_("ArmorRarity"); if (rarityKey == null || rarityKey.isEmpty()) return null; int currentScore = ArmorRarityUtil.getArmorScoreFor(rarityKey, tier); if (tier >= MAX_TIER) { return Component.m_237113_(String.format("Rarity Tier %d: %d â†’ MAX", tier, currentScore)); } int nextScore = ArmorRarityUtil.getArmorScoreFor(rarityKey, tier + 1); return Component.m_237113_(String.format("Rarity Tier %d: %d â†’ Tier %d: %d", tier, currentScore, tier + 1, nextScore)); } else if (isRanged) { String rarityKey = stack.m_41783_().m_128461_("RangedWeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return null; double currentPct = RangedRarityUtil.getTierBonusPct(rarityKey, tier) * 100.0; if (tier >= MAX_TIER) { return Component.m_237113_(String.format("Rarity Tier %d: %.0f%% â†’ MAX", tier, currentPct)); } int nextTier = tier + 1; double nextPct = RangedRarityUtil.getTierBonusPct(rarityKey, nextTier) * 100.0; return Component.m_237113_(String.format("Rarity Tier %d: %.0f%% â†’ Tier %d: %.0f%%", tier, currentPct, nextTier, nextPct)); } else { String rarityKey = stack.m_41783_().m_128461_("WeaponRarity"); if (rarityKey == null || rarityKey.isEmpty()) return null; double currentPct = WeaponRarityUtil.getTierBonusPct(rarityKey, tier) * 100.0; if (tier >= MAX_TIER) { return Component.m_237113_(String.format("Rarity Tier %d: %.0f%% â†’ MAX", tier, currentPct)); } int nextTier = tier + 1; double nextPct = WeaponRarityUtil.getTierBonusPct(rarityKey, nextTier) * 100.0; return Component.m_237113_(String.format("Rarity Tier %d: %.0f%% â†’ Tier %d: %.0f%%", tier, currentPct, nextTier, nextPct)); } }
}
