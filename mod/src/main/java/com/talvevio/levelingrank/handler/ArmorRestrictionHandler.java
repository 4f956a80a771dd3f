/*
 * Gates armor behind a required level and stamps armor stacks with level, rarity and score tags.
 * The required level comes from the armor JSON entry's min_level or from getAutomaticArmorLevel,
 * depending on ARMOR_RESTRICTION_MODE, and applyArmorLevelToNBT stores it as ArmorLevel. Crafting
 * and closing a smithing menu seed a rarity from the higher of player level and ArmorLevel, and
 * ensureArmorScore then derives the score tags. On equip, a player whose capability level is below
 * ArmorLevel has the piece taken out of the slot.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.ArmorRestrictionMode;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class ArmorRestrictionHandler {

    /**
     * Loaded once when the class initializes; every lookup goes through getRestrictions, so a
     * reload takes effect for later calls without touching callers.
     */
    private static JsonRestrictionUtil.RestrictionData ARMOR_RESTRICTIONS = JsonRestrictionUtil.forType("armor");

    private static JsonRestrictionUtil.RestrictionData getRestrictions() {
        return ARMOR_RESTRICTIONS;
    }

    /**
     * Replaces the whole reference instead of mutating it, so a lookup already running keeps
     * reading the old data consistently.
     */
    public static void reloadRestrictions() {
        ARMOR_RESTRICTIONS = JsonRestrictionUtil.forType("armor");
        System.out.println("[LevelingRank] ArmorRestrictionHandler recargÃ³ restricciones de armadura.");
    }

    public static boolean isArmor(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem;
    }

    /**
     * Falls through in order: NONE gives 1, a usable JSON min_level wins, JSON_ONLY gives 1, and
     * otherwise the automatic table decides. For example, min_level "25" stored as a string parses
     * to 25.
     */
    public static int getArmorRequiredLevel(ItemStack stack) {
        ArmorRestrictionMode mode = LevelingRankConfig.ARMOR_RESTRICTION_MODE.get();
        if (mode == ArmorRestrictionMode.NONE) return 1;

        String id = stack.m_41720_().m_204114_().m_205785_().m_135782_().toString();
        Object dataObj = getRestrictions().items.get(id);
        if (dataObj instanceof Map<?, ?> map && map.containsKey("min_level")) {
            Object rawLvl = map.get("min_level");
            if (rawLvl instanceof Number) return ((Number) rawLvl).intValue();
            // A null min_level throws inside the try and an unparsable string fails parseInt; both
            // are swallowed, so the mode checks below decide instead.
            try { return Integer.parseInt(rawLvl.toString()); } catch (Exception ignored) {}
        }

        if (mode == ArmorRestrictionMode.JSON_ONLY) return 1;

        return getAutomaticArmorLevel(stack);
    }

    /**
     * Bumps armor by one when toughness is at least 3.0 before the per-slot lookup, so CHEST with
     * armor 7 and toughness 3.0 becomes 8 and returns 30.
     */
    public static int getAutomaticArmorLevel(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armorItem) {
            EquipmentSlot slot = armorItem.m_40402_();
            int armor = armorItem.m_40404_();
            float toughness = armorItem.m_40405_();
            if (toughness >= 3.0f) armor += 1;

            switch (slot) {
                case HEAD -> {
                    if (armor >= 6) return 50;
                    if (armor == 5) return 40;
                    if (armor == 4) return 30;
                    if (armor == 3) return 20;
                    if (armor == 2) return 10;
                    return 1;
                }
                case CHEST -> {
                    if (armor >= 10) return 50;
                    if (armor == 9) return 40;
                    if (armor == 8) return 30;
                    if (armor == 7) return 20;
                    if (armor == 6) return 10;
                    if (armor == 5) return 5;
                    return 1;
                }
                case LEGS -> {
                    if (armor >= 9) return 50;
                    if (armor == 8) return 40;
                    if (armor == 7) return 30;
                    if (armor == 6) return 20;
                    if (armor == 5) return 10;
                    if (armor == 4) return 5;
                    return 1;
                }
                case FEET -> {
                    if (armor >= 6) return 50;
                    if (armor == 5) return 40;
                    if (armor == 4) return 30;
                    if (armor == 3) return 20;
                    if (armor == 2) return 10;
                    return 1;
                }
            }
        }
        // Reached for non-ArmorItem stacks and for any slot outside the four cases, since the
        // switch has no default.
        return 1;
    }

    /**
     * Writes ArmorBaseScore and ArmorScore together; once ArmorScore exists the stack is left
     * alone, so later rarity changes do not recompute it here.
     */
    public static void ensureArmorScore(ItemStack stack) {
        if (!isArmor(stack) || stack.m_41619_()) return;

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_("ArmorScore")) return; // Ya asignado

        if (tag.m_128441_("ArmorRarity") && !tag.m_128461_("ArmorRarity").isEmpty()) {
            String rarityKey = tag.m_128461_("ArmorRarity");
            // A missing ArmorRarityTier counts as tier 0.
            int tier = tag.m_128441_("ArmorRarityTier") ? tag.m_128451_("ArmorRarityTier") : 0;
            double score = ArmorRarityUtil.getTierArmorScore(rarityKey, tier);
            tag.m_128347_("ArmorBaseScore", score);
            tag.m_128347_("ArmorScore", score);
        } else {
            // Armor without a rarity still gets explicit zero scores, so the early return above
            // stops later calls from recomputing them.
            tag.m_128347_("ArmorBaseScore", 0.0);
            tag.m_128347_("ArmorScore", 0.0);
        }
        stack.m_41751_(tag);
    }

    /**
     * Picks a tier band from r: below 0.40 gives 0, below 0.70 gives 1, below 0.95 gives 2 plus
     * m_188503_(3), below 0.99 gives 5 plus m_188503_(3), below 0.999 gives 8 plus m_188503_(2),
     * and anything else gives 10.
     */
    public static int rollInitialArmorTier(RandomSource random) {
        double r = random.m_188500_();
        if (r < 0.40) return 0;
        if (r < 0.70) return 1;
        if (r < 0.95) return 2 + random.m_188503_(3);
        if (r < 0.99) return 5 + random.m_188503_(3);
        if (r < 0.999) return 8 + random.m_188503_(2);
        return 10;
    }

    /**
     * Recomputes the required level on every call and overwrites a stored ArmorLevel that differs,
     * so stacks follow the current mode and JSON after a reload.
     */
    private static void applyArmorLevelToNBT(ItemStack stack) {
        if (!isArmor(stack)) return;
        int configLevel = getArmorRequiredLevel(stack);

        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("ArmorLevel") || tag.m_128451_("ArmorLevel") != configLevel) {
            tag.m_128405_("ArmorLevel", configLevel);
        }
        stack.m_41751_(tag);
    }

    /**
     * Level is written before the score; the score step only fills tags that are still absent.
     */
    public static void ensureArmorNBT(ItemStack stack) {
        applyArmorLevelToNBT(stack);
        ensureArmorScore(stack);
    }

    @SubscribeEvent
    public static void setArmorLevelOnCraft(PlayerEvent.ItemCraftedEvent event) {
        ItemStack stack = event.getCrafting();
        applyArmorLevelToNBT(stack);

        if (isArmor(stack)) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_("PlayerCrafted", true);

            int playerLevel = getPlayerLevel(event.getEntity());
            int armorLevel = tag.m_128451_("ArmorLevel");
            // With player level 12 and ArmorLevel 30 the seed is 30, so the seed never falls below
            // the armor's own requirement.
            int seedLevel = Math.max(playerLevel, armorLevel);

            ArmorRarityUtil.RarityData rarity = ArmorRarityUtil.generateRarity(seedLevel);
            String rarityKey = rarity.rarityKey;
            tag.m_128359_("ArmorRarity", rarityKey);
            tag.m_128405_("ArmorRarityTier", 0);
            stack.m_41751_(tag);

            ensureArmorScore(stack);
        }
    }

    @SubscribeEvent
    public static void enforceArmorLevelOnSmithingPickup(PlayerContainerEvent.Close event) {
        AbstractContainerMenu menu = event.getContainer();
        // Matches menus by class name, case-insensitively, so any menu whose simple name contains
        // "smithing" is processed.
        if (!menu.getClass().getSimpleName().toLowerCase().contains("smithing")) return;

        for (int i = 0; i < menu.f_38839_.size(); ++i) {
            ItemStack stack = menu.f_38839_.get(i).m_7993_();
            if (stack.m_41619_() || !isArmor(stack)) continue;

            applyArmorLevelToNBT(stack);
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_("PlayerCrafted", true);

            int playerLevel = getPlayerLevel(event.getEntity());
            int armorLevel = tag.m_128451_("ArmorLevel");
            int seedLevel = Math.max(playerLevel, armorLevel);

            // Only fills rarity when it is missing or empty, so a stack that already carries one
            // keeps its rarity and tier.
            if (!tag.m_128441_("ArmorRarity") || tag.m_128461_("ArmorRarity").isEmpty()) {
                ArmorRarityUtil.RarityData rarity = ArmorRarityUtil.generateRarity(seedLevel);
                String rarityKey = rarity.rarityKey;
                tag.m_128359_("ArmorRarity", rarityKey);
                tag.m_128405_("ArmorRarityTier", 0);
            }
            stack.m_41751_(tag);

            ensureArmorScore(stack);
        }
    }

    @SubscribeEvent
    public static void onArmorEquip(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        EquipmentSlot slot = event.getSlot();
        ItemStack newArmor = event.getTo();

        if (isArmor(newArmor) && isArmorSlot(slot)) {
            applyArmorLevelToNBT(newArmor);
            ensureArmorScore(newArmor);

            int requiredLevel = getArmorRequiredLevel(newArmor);
            int playerLevel = getPlayerLevel(player);

            // Prefers the stored ArmorLevel, which applyArmorLevelToNBT has just refreshed, and
            // uses the computed requirement only when the tag is absent.
            int armorLevel = newArmor.m_41782_() && newArmor.m_41783_().m_128441_("ArmorLevel")
                    ? newArmor.m_41783_().m_128451_("ArmorLevel")
                    : requiredLevel;

            // A stack that another restriction already took out of the slot is not dropped again.
            if (playerLevel < armorLevel && !newArmor.m_41619_() && player.m_6844_(slot) == newArmor) {
                // Clears the slot with ItemStack.f_41583_ and then hands the stack to m_7197_,
                // followed by a red translatable message carrying the required level.
                player.m_8061_(slot, ItemStack.f_41583_);
                player.m_7197_(newArmor, false, true);
                player.m_5661_(
                        Component.m_237110_("message.levelingrank.armor_level_requirement", armorLevel)
                                .m_130940_(ChatFormatting.RED),
                        true
                );
            }
        }
    }

    /**
     * Any other EquipmentSlot value, such as a hand slot, returns false.
     */
    private static boolean isArmorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD
                || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS
                || slot == EquipmentSlot.FEET;
    }

    /**
     * Players without the level capability count as level 1.
     */
    private static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel).orElse(1);
    }
}
