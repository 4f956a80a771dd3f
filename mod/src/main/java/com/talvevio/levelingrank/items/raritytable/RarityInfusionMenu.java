/*
 * Runs a one-slot infusion table menu that stamps a rarity onto the weapon, ranged weapon or armor
 * piece in its center slot, paid for with nine fusion fragments from the player's inventory. On
 * the server the menu's container forwards to the block entity; on the client, where the block
 * entity is null, it falls back to its own storage. A button click with id 0 calls onRitualServer.
 * That method checks the item and the cost, picks three candidate rarities by player level, rolls
 * between them, writes the result into the item's tag and only then takes the fragments. The
 * outcome code goes into data slot 0 so the client screen can show it through getRitualStatusLine,
 * while getCurrentRarityNameOrDefault reads the rarity back from whatever item sits in the center.
 */
package com.talvevio.levelingrank.items.raritytable;

import com.talvevio.levelingrank.handler.ArmorRestrictionHandler;
import com.talvevio.levelingrank.handler.RangedWeaponRestrictionHandler;
import com.talvevio.levelingrank.handler.WeaponRestrictionHandler;
import com.talvevio.levelingrank.items.ModBlocks;
import com.talvevio.levelingrank.items.ModItems;
import com.talvevio.levelingrank.menu.ModMenus;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;

import java.util.List;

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

public class RarityInfusionMenu extends AbstractContainerMenu {

    /**
     * Shifts the standard inventory grid right and down to fit this screen's layout; the hotbar
     * uses the X offset but a fixed Y of 178.
     */
    private static final int PLAYER_INV_X_OFFSET = 26;
    private static final int PLAYER_INV_Y_OFFSET = 36;

    // Cost system
    public static final int COST_AMOUNT = 9;
    /**
     * Matched by identity against each stack's item when fragments are counted and consumed.
     */
    public static final Item COST_ITEM = ModItems.FUSION_FRAGMENT.get();

    // Unknown rarity display
    private static final Component NO_RARITY_TEXT = Component.m_237113_("???");

    /**
     * Null on the client-side copy built by the two-argument constructor; every server-only path
     * checks it first.
     */
    @Nullable
    private final RarityInfusionBlockEntity blockEntity;
    /**
     * Single-slot view of the center item that both the center slot and the GUI helpers read
     * through.
     */
    private final Container container;

    // 0 = no roll, 1 = success, 2 = fail/no-cost
    private int ritualState = 0;
    // Data slot 0 carries ritualState to the client's menu, whose screen shows it
    private final ContainerData data;

    // Rarity name from the last successful roll
    private Component currentRarityName = NO_RARITY_TEXT;

    /**
     * The slot order fixed here matters to anything that addresses slots by index. Slot 0 is the
     * center, 1 to 5 are head, chest, legs, feet and offhand, 6 to 32 are the main inventory and
     * 33 to 41 are the hotbar.
     */
    public RarityInfusionMenu(int id, Inventory playerInv,
                              @Nullable RarityInfusionBlockEntity blockEntity,
                              @Nullable ContainerData data) {
        super(ModMenus.RARITY_INFUSION_MENU.get(), id);
        this.blockEntity = blockEntity;

        // Overrides get, set and both removes so that, when a block entity exists, each acts
        // directly on the block entity's stored stack and the menu and block stay in step; without
        // one it behaves as a plain one-slot container.
        this.container = new SimpleContainer(1) {
            @Override
            public ItemStack m_8020_(int slot) {
                return blockEntity != null ? blockEntity.getItem(slot) : super.m_8020_(slot);
            }

            @Override
            public void m_6836_(int slot, ItemStack stack) {
                if (blockEntity != null) blockEntity.setItem(slot, stack);
                else super.m_6836_(slot, stack);
            }

            // Splits up to amount items off the block entity's stack, then hands the shrunken
            // stack back through setItem so the block entity registers the change; an empty slot
            // yields the empty stack without touching the block entity.
            @Override
            public ItemStack m_7407_(int slot, int amount) {
                if (blockEntity != null) {
                    ItemStack stack = blockEntity.getItem(slot);
                    if (stack.m_41619_()) return ItemStack.f_41583_;
                    ItemStack result = stack.m_41620_(amount);
                    blockEntity.setItem(slot, stack);
                    return result;
                }
                return super.m_7407_(slot, amount);
            }

            @Override
            public ItemStack m_8016_(int slot) {
                // Takes the whole stack out and leaves the slot empty in the block entity.
                if (blockEntity != null) {
                    ItemStack stack = blockEntity.getItem(slot);
                    blockEntity.setItem(slot, ItemStack.f_41583_);
                    return stack;
                }
                return super.m_8016_(slot);
            }
        };

        // A caller passing null data still gets a one-value holder, so data slot 0 exists for
        // clickMenuButton and getRitualStatusLine.
        ContainerData usedData = data != null ? data : new SimpleContainerData(1);

        // Center slot
        this.m_38897_(new Slot(container, 0, 135, 32));

        // Armor slots
        int armorX = 34;
        int baseArmorY = 12;
        int dy = 18;

        // Armor column at x 34, spaced 18 pixels apart: y 12, 30, 48 and 66 for inventory indices
        // 39 down to 36, then y 84 for index 40.
        this.m_38897_(new Slot(playerInv, 39, armorX, baseArmorY));
        this.m_38897_(new Slot(playerInv, 38, armorX, baseArmorY + dy));
        this.m_38897_(new Slot(playerInv, 37, armorX, baseArmorY + dy * 2));
        this.m_38897_(new Slot(playerInv, 36, armorX, baseArmorY + dy * 3));
        this.m_38897_(new Slot(playerInv, 40, armorX, baseArmorY + dy * 4));

        addPlayerInventory(playerInv);
        addPlayerHotbar(playerInv);

        // Registering the data slots is what lets the server's value in slot 0 reach the client
        // menu.
        this.m_38884_(usedData);
        this.data = usedData;
    }

    /**
     * Client-side constructor: with no block entity the container keeps its own stack, and the
     * ritual guard ignores any click.
     */
    public RarityInfusionMenu(int id, Inventory playerInv) {
        this(id, playerInv, null, new SimpleContainerData(1));
    }

    /**
     * The server's menu closes once the table is gone or the player is more than 8 blocks from it;
     * the client's copy, built without a block entity, stays valid.
     */
    @Override
    public boolean m_6875_(Player player) {
        return blockEntity == null || m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()), player, ModBlocks.RARITY_INFUSION_TABLE.get());
    }

    /**
     * Fills inventory indices 9 to 35 in three rows of nine; for example row 1, column 2 is index
     * 20, drawn at x 8 + 36 + 26 = 70, y 84 + 18 + 36 = 138.
     */
    private void addPlayerInventory(Inventory playerInv) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(
                        playerInv,
                        col + row * 9 + 9,
                        8 + col * 18 + PLAYER_INV_X_OFFSET,
                        84 + row * 18 + PLAYER_INV_Y_OFFSET
                ));
            }
        }
    }

    /**
     * Hotbar indices 0 to 8 share the grid's x positions, e.g. column 4 sits at x 8 + 72 + 26 =
     * 106.
     */
    private void addPlayerHotbar(Inventory playerInv) {
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18 + PLAYER_INV_X_OFFSET, 178));
        }
    }

    /**
     * Returning the empty stack means shift-clicking moves nothing into or out of any slot of this
     * menu.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Button id 0 is the only id handled. After the ritual runs, its outcome code is copied into
     * data slot 0 so it reaches the client. On a menu without a block entity the ritual returns
     * early, and ritualState keeps its initial 0, which is what gets written.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == 0) {
            onRitualServer(player);
            this.data.m_8050_(0, ritualState);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------
    // Fusion Fragment counting / consuming
    // ------------------------------------------------------------

    private int countCostItem(Player player) {
        // Sums stack sizes of the cost item across every slot the player inventory reports, so
        // fragments split over several stacks all count.
        int count = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == COST_ITEM) {
                count += s.m_41613_();
            }
        }
        return count;
    }

    /**
     * Walks slots in index order, taking from each matching stack until the amount is met. For
     * example, with stacks of 4 and 7 and an amount of 9, it takes all 4 from the first slot, then
     * 5 from the second, leaving 2. If fewer exist, it takes what there is; onRitualServer checks
     * the count first.
     */
    private void consumeCostItem(Player player, int amount) {
        int remaining = amount;
        Inventory inv = player.m_150109_();

        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == COST_ITEM) {
                int toRemove = Math.min(remaining, s.m_41613_());
                s.m_41774_(toRemove);
                // A stack shrunk to nothing is replaced by the shared empty stack in its slot.
                if (s.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
                remaining -= toRemove;
            }
        }
    }

    // ------------------------------------------------------------
    // Ritual logic (main)
    // ------------------------------------------------------------

    private void onRitualServer(Player player) {
        // Does nothing without a block entity, without a level, or when m_5776_ reports true for
        // the level, and leaves ritualState as it was.
        if (blockEntity == null || blockEntity.m_58904_() == null || blockEntity.m_58904_().m_5776_()) return;

        ItemStack center = blockEntity.getItem(0);
        // Reset so a previous success or failure code never carries over into this attempt.
        ritualState = 0;

        // An item that counts as both a weapon and a ranged weapon is handled as a weapon, since
        // isWeapon is tested first below.
        boolean isArmor = center.m_41720_() instanceof ArmorItem;
        boolean isWeapon = WeaponRestrictionHandler.isWeapon(center);
        boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(center);

        // Must be a valid item for this table
        if (center.m_41619_() || (!isWeapon && !isRanged && !isArmor)) {
            // Failure codes set here leave both the item and the fragments untouched.
            ritualState = 2;
            return;
        }

        // Cost check
        int available = countCostItem(player);
        // Fewer than nine fragments fails before anything is written, so a failed attempt costs
        // nothing.
        if (available < COST_AMOUNT) {
            ritualState = 2;
            return;
        }

        // The same level value drives rarity selection in all three branches below.
        int playerLevel = WeaponRestrictionHandler.getPlayerLevel(player);

        if (isWeapon) {
            List<WeaponRarityUtil.RarityData> availableRarities = WeaponRarityUtil.getAvailableRarities(playerLevel);
            // An empty list fails the attempt before any cost is taken.
            if (availableRarities.isEmpty()) {
                ritualState = 2;
                return;
            }

            // Picks three consecutive entries of the level-filtered list, sliding one step per
            // level band: below 25 gives 0, 1, 2; 25 to 59 gives 1, 2, 3; 200 or above gives 7, 8,
            // 9. Level 70, for example, uses entries 2, 3 and 4. The get calls below rely on the
            // list holding at least highIndex + 1 entries.
            int lowIndex, midIndex, highIndex;
            if (playerLevel < 25) {
                lowIndex = 0; midIndex = 1; highIndex = 2;
            } else {
                if (playerLevel < 60) {
                    lowIndex = 1; midIndex = 2; highIndex = 3;
                } else if (playerLevel < 95) {
                    lowIndex = 2; midIndex = 3; highIndex = 4;
                } else if (playerLevel < 130) {
                    lowIndex = 3; midIndex = 4; highIndex = 5;
                } else if (playerLevel < 165) {
                    lowIndex = 4; midIndex = 5; highIndex = 6;
                } else if (playerLevel < 185) {
                    lowIndex = 5; midIndex = 6; highIndex = 7;
                } else if (playerLevel < 200) {
                    lowIndex = 6; midIndex = 7; highIndex = 8;
                } else {
                    lowIndex = 7; midIndex = 8; highIndex = 9;
                }
            }

            WeaponRarityUtil.RarityData lowRarity = availableRarities.get(lowIndex);
            WeaponRarityUtil.RarityData midRarity = availableRarities.get(midIndex);
            WeaponRarityUtil.RarityData highRarity = availableRarities.get(highIndex);

            // chances[0] and chances[1] are the low and mid shares; whatever lies above their sum
            // goes to the high rarity.
            double[] chances = WeaponRarityUtil.getRarityChances(playerLevel);
            // The roll comes from the level's random source and is compared against cumulative
            // thresholds. If the chances were 0.6 and 0.3, a roll of 0.75 misses 0.6 but is below
            // 0.9 and picks the mid rarity, while 0.95 picks the high one.
            double roll = blockEntity.m_58904_().m_213780_().m_188500_();

            WeaponRarityUtil.RarityData chosen;
            if (roll < chances[0]) chosen = lowRarity;
            else if (roll < chances[0] + chances[1]) chosen = midRarity;
            else chosen = highRarity;

            String rarityKey = chosen.rarityKey;

            // Writes the chosen rarity at tier 0 and resets the damage fields. Bonus percent and
            // bonus damage become 0 and total equals the item's base damage, replacing whatever an
            // earlier infusion had stored.
            CompoundTag tag = center.m_41784_();
            tag.m_128359_("WeaponRarity", rarityKey);
            tag.m_128405_("RarityTier", 0);

            double baseDamage = WeaponRestrictionHandler.getWeaponBaseDamage(center);
            tag.m_128347_("WeaponBaseDmg", baseDamage);
            tag.m_128347_("WeaponBonusPct", 0.0);
            tag.m_128347_("WeaponBonusDmg", 0.0);
            tag.m_128347_("WeaponTotalDmg", baseDamage);

            // Pierce is looked up for tier 0 of the new rarity.
            double pierce = WeaponRarityUtil.getTierPierce(rarityKey, 0);
            tag.m_128347_("WeaponPierce", pierce);

            center.m_41751_(tag);
            // The stack is stored back through setItem before any fragments are taken, so the
            // block entity holds the infused item first.
            blockEntity.setItem(0, center);

            // Consume cost after success is guaranteed to be applied
            consumeCostItem(player, COST_AMOUNT);

            // Flags the block entity through m_6596_ once both the item and the inventory have
            // changed.
            blockEntity.m_6596_();

            // The sound plays at the table's position and only on a server level, with null passed
            // as the player argument.
            if (blockEntity.m_58904_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(
                        null,
                        blockEntity.m_58899_(),
                        SoundEvents.f_11887_,
                        SoundSource.BLOCKS,
                        1.0F,
                        1.0F
                );
            }

            // The styled name uses the weapon table's color for the chosen key.
            ritualState = 1;
            int color = WeaponRarityUtil.getRarityColor(rarityKey);
            currentRarityName = Component.m_237115_(rarityKey).m_130938_(style -> style.m_178520_(color));

        } else if (isRanged) {
            // Uses the same band selection and roll as the weapon branch, but with the ranged
            // rarity tables.
            List<RangedRarityUtil.RarityData> availableRarities = RangedRarityUtil.getAvailableRarities(playerLevel);
            if (availableRarities.isEmpty()) {
                ritualState = 2;
                return;
            }

            int lowIndex, midIndex, highIndex;
            if (playerLevel < 25) {
                lowIndex = 0; midIndex = 1; highIndex = 2;
            } else {
                if (playerLevel < 60) {
                    lowIndex = 1; midIndex = 2; highIndex = 3;
                } else if (playerLevel < 95) {
                    lowIndex = 2; midIndex = 3; highIndex = 4;
                } else if (playerLevel < 130) {
                    lowIndex = 3; midIndex = 4; highIndex = 5;
                } else if (playerLevel < 165) {
                    lowIndex = 4; midIndex = 5; highIndex = 6;
                } else if (playerLevel < 185) {
                    lowIndex = 5; midIndex = 6; highIndex = 7;
                } else if (playerLevel < 200) {
                    lowIndex = 6; midIndex = 7; highIndex = 8;
                } else {
                    lowIndex = 7; midIndex = 8; highIndex = 9;
                }
            }

            RangedRarityUtil.RarityData lowRarity = availableRarities.get(lowIndex);
            RangedRarityUtil.RarityData midRarity = availableRarities.get(midIndex);
            RangedRarityUtil.RarityData highRarity = availableRarities.get(highIndex);

            double[] chances = RangedRarityUtil.getRarityChances(playerLevel);
            double roll = blockEntity.m_58904_().m_213780_().m_188500_();

            RangedRarityUtil.RarityData chosen;
            if (roll < chances[0]) chosen = lowRarity;
            else if (roll < chances[0] + chances[1]) chosen = midRarity;
            else chosen = highRarity;

            String rarityKey = chosen.rarityKey;

            CompoundTag tag = center.m_41784_();
            tag.m_128359_("RangedWeaponRarity", rarityKey);
            tag.m_128405_("RangedRarityTier", 0);

            // Ranged base damage is a fixed 5.0 rather than read from the item, and the total
            // starts equal to it.
            double vanillaBase = 5.0;
            tag.m_128347_("RangedBaseDmg", vanillaBase);
            tag.m_128347_("RangedBonusPct", 0.0);
            tag.m_128347_("RangedBonusDmg", 0.0);
            tag.m_128347_("RangedTotalDmg", vanillaBase);

            // Pierce is stored twice, as a base value and as the current value, both at tier 0.
            double pierce = RangedRarityUtil.getTierPierce(rarityKey, 0);
            tag.m_128347_("RangedPierceBase", pierce);
            tag.m_128347_("RangedPierce", pierce);

            center.m_41751_(tag);
            blockEntity.setItem(0, center);

            // As in the weapon branch, fragments are taken only after the infused item is stored.
            consumeCostItem(player, COST_AMOUNT);

            blockEntity.m_6596_();

            if (blockEntity.m_58904_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(
                        null,
                        blockEntity.m_58899_(),
                        SoundEvents.f_11887_,
                        SoundSource.BLOCKS,
                        1.0F,
                        1.0F
                );
            }

            ritualState = 1;
            int color = RangedRarityUtil.getRarityColor(rarityKey);
            currentRarityName = Component.m_237115_(rarityKey).m_130938_(style -> style.m_178520_(color));

        } else {
            // Reached only for armor that is neither a weapon nor ranged; it repeats the same
            // three-index selection and roll using the armor tables.
            List<ArmorRarityUtil.RarityData> availableRarities = ArmorRarityUtil.getAvailableRarities(playerLevel);
            if (availableRarities.isEmpty()) {
                ritualState = 2;
                return;
            }

            int lowIndex, midIndex, highIndex;
            if (playerLevel < 25) {
                lowIndex = 0; midIndex = 1; highIndex = 2;
            } else {
                if (playerLevel < 60) {
                    lowIndex = 1; midIndex = 2; highIndex = 3;
                } else if (playerLevel < 95) {
                    lowIndex = 2; midIndex = 3; highIndex = 4;
                } else if (playerLevel < 130) {
                    lowIndex = 3; midIndex = 4; highIndex = 5;
                } else if (playerLevel < 165) {
                    lowIndex = 4; midIndex = 5; highIndex = 6;
                } else if (playerLevel < 185) {
                    lowIndex = 5; midIndex = 6; highIndex = 7;
                } else if (playerLevel < 200) {
                    lowIndex = 6; midIndex = 7; highIndex = 8;
                } else {
                    lowIndex = 7; midIndex = 8; highIndex = 9;
                }
            }

            ArmorRarityUtil.RarityData lowRarity = availableRarities.get(lowIndex);
            ArmorRarityUtil.RarityData midRarity = availableRarities.get(midIndex);
            ArmorRarityUtil.RarityData highRarity = availableRarities.get(highIndex);

            double[] chances = ArmorRarityUtil.getRarityChances(playerLevel);
            double roll = blockEntity.m_58904_().m_213780_().m_188500_();

            ArmorRarityUtil.RarityData chosen;
            if (roll < chances[0]) chosen = lowRarity;
            else if (roll < chances[0] + chances[1]) chosen = midRarity;
            else chosen = highRarity;

            String rarityKey = chosen.rarityKey;

            // ensureArmorNBT runs before the tag is fetched. The rarity tier is then written at 0
            // under both RarityTier and ArmorRarityTier, and the base score, score and bonus
            // percent are zeroed.
            ArmorRestrictionHandler.ensureArmorNBT(center);
            CompoundTag tag = center.m_41784_();
            tag.m_128359_("ArmorRarity", rarityKey);
            tag.m_128405_("RarityTier", 0);
            tag.m_128405_("ArmorRarityTier", 0);
            tag.m_128405_("ArmorBaseScore", 0);
            tag.m_128405_("ArmorScore", 0);
            tag.m_128347_("ArmorBonusPct", 0.0);
            center.m_41751_(tag);

            blockEntity.setItem(0, center);

            consumeCostItem(player, COST_AMOUNT);
            blockEntity.m_6596_();

            if (blockEntity.m_58904_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(
                        null,
                        blockEntity.m_58899_(),
                        SoundEvents.f_11887_,
                        SoundSource.BLOCKS,
                        1.0F,
                        1.0F
                );
            }

            ritualState = 1;
            int color = ArmorRarityUtil.getRarityColor(rarityKey);
            currentRarityName = Component.m_237115_(rarityKey).m_130938_(style -> style.m_178520_(color));
        }
    }

    // ------------------------------------------------------------
    // GUI helpers (read from the current item)
    // ------------------------------------------------------------

    /** Current rarity in center if item has NBT; otherwise "???". */
    public Component getCurrentRarityNameOrDefault() {
        // Reads through the menu's container, so on the client it sees the synced copy of the
        // center item.
        ItemStack center = container.m_8020_(0);
        if (center.m_41619_() || !center.m_41782_()) return NO_RARITY_TEXT;

        CompoundTag tag = center.m_41783_();
        if (tag == null) return NO_RARITY_TEXT;

        String key = "";
        boolean isArmor = center.m_41720_() instanceof ArmorItem;
        boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(center);

        // Key lookup prefers WeaponRarity, then RangedWeaponRarity, then ArmorRarity, so a stack
        // carrying several keys shows the first one found.
        if (tag.m_128441_("WeaponRarity")) key = tag.m_128461_("WeaponRarity");
        else if (tag.m_128441_("RangedWeaponRarity")) key = tag.m_128461_("RangedWeaponRarity");
        else if (tag.m_128441_("ArmorRarity")) key = tag.m_128461_("ArmorRarity");

        if (key.isEmpty()) return NO_RARITY_TEXT;

        // The color table follows item type plus key. Armor uses armor colors only when it has
        // ArmorRarity, and a ranged item uses ranged colors only with RangedWeaponRarity.
        // Everything else, including armor whose key came from WeaponRarity, uses weapon colors.
        int color;
        if (isArmor && tag.m_128441_("ArmorRarity")) {
            color = ArmorRarityUtil.getRarityColor(key);
        } else if (isRanged && tag.m_128441_("RangedWeaponRarity")) {
            color = RangedRarityUtil.getRarityColor(key);
        } else {
            color = WeaponRarityUtil.getRarityColor(key);
        }

        return Component.m_237115_(key).m_130938_(style -> style.m_178520_(color));
    }

    /**
     * Counts afresh on each call, so the shown total follows the player's current inventory.
     */
    public int getCostHave(Player player) {
        return countCostItem(player);
    }

    public int getCostNeed() {
        return COST_AMOUNT;
    }

    public ItemStack getCenterItem() {
        return container.m_8020_(0);
    }

    // Status line for the last ritual attempt; null if none
    public Component getRitualStatusLine() {
        // Reads synced data slot 0 rather than ritualState, because on the client only the data
        // slot carries the server's outcome; code 0 means no attempt has reported yet.
        if (data.m_6413_(0) == 1) {
            return Component.m_237115_("message.levelingrank.ritual_success");
        }
        if (data.m_6413_(0) == 2) {
            return Component.m_237115_("message.levelingrank.ritual_fail");
        }
        return null;
    }
}
