/*
 * Gives melee weapons, ranged weapons and armor a rarity key, a tier and derived bonus values,
 * stored in each item's tag. This happens when the items sit in a chest-type menu a player opens,
 * or drop from a mob a player killed. Items that already have a rarity string, or carry a crafted
 * flag, are left alone; for armor, only its score is made sure of. The rarity key comes from a
 * seed level: the highest of the player level, the mob level (drops only) and the item's own
 * requirement. The tier comes from rollInitialTier. Mob drops are rolled with a 30% chance each,
 * while eligible chest items are always rolled.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class LootRarityHandler {

    // Weighted roll for the starting tier (0..10); higher tiers are rarer.
    private static int rollInitialTier(RandomSource random) {
        // Approximate weights: tier 0 is 15%, tier 1 is 30%, tiers 2–4 share 30%, tiers 5–7 share
        // 17%, tiers 8–9 share 6.5% and tier 10 is 1.5%. Example: r = 0.80 falls into the
        // 0.75–0.92 band, giving 5 plus a bounded offset below 3.
        double r = random.m_188500_();

        if (r < 0.15) return 0;
        if (r < 0.45) return 1;
        if (r < 0.75) return 2 + random.m_188503_(3);
        if (r < 0.92) return 5 + random.m_188503_(3);
        if (r < 0.985) return 8 + random.m_188503_(2);
        return 10;
    }

    private static int getPlayerLevel(Player player) {
        // Without the level capability, level 1 is used.
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getLevel())
                .orElse(1);
    }

    private static int getMobLevel(LivingEntity mob) {
        return mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(d -> d.getLevel())
                .orElse(1);
    }

    @SubscribeEvent
    public static void onChestOpen(PlayerContainerEvent.Open event) {
        AbstractContainerMenu menu = event.getContainer();
        Player player = event.getEntity();
        // Menus are recognised only by their class's simple name, lower-cased, containing "chest".
        // Every other menu is ignored.
        String name = menu.getClass().getSimpleName().toLowerCase();

        if (!name.contains("chest")) return;

        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Chest opened by " + player.m_7755_().getString());
        }

        int playerLevel = getPlayerLevel(player);

        // The last 36 slots are treated as the player's inventory. Example: 63 slots give 27
        // container slots. Fewer than 36 slots give 0, so nothing is processed.
        int totalSlots = menu.f_38839_.size();
        int playerInvSlots = 36;
        int chestSlots = Math.max(0, totalSlots - playerInvSlots);

        for (int i = 0; i < chestSlots; i++) {
            var slot = menu.f_38839_.get(i);
            ItemStack stack = slot.m_7993_();

            if (stack == null || stack.m_41619_()) continue;

            // The branches below are checked in order melee, ranged, armor. A stack that qualifies
            // for several is handled only by the first matching branch.
            boolean isMelee = WeaponRestrictionHandler.isWeapon(stack);
            boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack);
            boolean isArmor = ArmorRestrictionHandler.isArmor(stack);

            if (!isMelee && !isRanged && !isArmor) continue;

            // This tag is modified by each branch below and then stored back on the stack.
            CompoundTag tag = stack.m_41784_();

            // Items with a non-empty rarity keep it, so reopening the same chest does not reroll
            // them.
            if (isMelee && tag.m_128441_("WeaponRarity") && !tag.m_128461_("WeaponRarity").isEmpty()) continue;
            if (isRanged && tag.m_128441_("RangedWeaponRarity") && !tag.m_128461_("RangedWeaponRarity").isEmpty()) continue;

            if (isArmor && tag.m_128441_("ArmorRarity") && !tag.m_128461_("ArmorRarity").isEmpty()) {
                ArmorRestrictionHandler.ensureArmorScore(stack);
                continue;
            }

            // Crafted items never receive a rarity here. Only armor gets its score ensured.
            if (tag.m_128471_("PlayerCrafted") || tag.m_128471_("RangedPlayerCrafted")) {
                if (isArmor) ArmorRestrictionHandler.ensureArmorScore(stack);
                continue;
            }

            if (isMelee) {
                double baseDamage = WeaponRestrictionHandler.getWeaponBaseDamage(stack);
                int reqLevel = WeaponRestrictionHandler.getWeaponRequiredLevel(stack);
                // Example: a player at level 4 and a weapon requiring 12 seed the rarity with 12.
                int raritySeedLevel = Math.max(playerLevel, reqLevel);

                WeaponRestrictionHandler.attachWeaponLevelOnly(stack, raritySeedLevel, baseDamage);

                var rarityData = WeaponRarityUtil.generateRarity(raritySeedLevel);
                String rarityKey = rarityData.rarityKey;
                tag.m_128359_("WeaponRarity", rarityKey);

                // The tier is rolled independently of the rarity key.
                int rarityTier = rollInitialTier(player.m_9236_().m_213780_());
                tag.m_128405_("RarityTier", rarityTier);

                // Tier 0 keeps the multiplier at 0. Example: base 7 with a bonus of 0.2 gives a
                // bonus of 1.4 and a total of 8.4.
                double mult = 0.0;
                if (rarityTier > 0) {
                    mult = WeaponRarityUtil.getTierBonusPct(rarityKey, rarityTier);
                }
                double bonus = baseDamage * mult;

                tag.m_128347_("WeaponBaseDmg", baseDamage);
                tag.m_128347_("WeaponBonusPct", mult);
                tag.m_128347_("WeaponBonusDmg", bonus);
                tag.m_128347_("WeaponTotalDmg", baseDamage + bonus);

                stack.m_41751_(tag);
                // Runs after the tag is stored, so it sees the new rarity fields.
                WeaponRestrictionHandler.ensurePierce(stack);
                continue;
            }

            if (isRanged) {
                int reqLevel = RangedWeaponRestrictionHandler.getRangedWeaponRequiredLevel(stack);
                int raritySeedLevel = Math.max(playerLevel, reqLevel);

                RangedWeaponRestrictionHandler.attachRangedWeaponLevelOnly(stack, raritySeedLevel);

                var rarityData = RangedRarityUtil.generateRarity(raritySeedLevel);
                String rarityKey = rarityData.rarityKey;
                tag.m_128359_("RangedWeaponRarity", rarityKey);

                int rarityTier = rollInitialTier(player.m_9236_().m_213780_());
                tag.m_128405_("RangedRarityTier", rarityTier);

                // Ranged items store no damage values, only a bonus fraction and pierce. Pierce is
                // looked up even at tier 0, and its base and current values start out equal.
                double mult = rarityTier <= 0 ? 0.0 : RangedRarityUtil.getTierBonusPct(rarityKey, rarityTier);
                tag.m_128347_("RangedBonusPct", mult);

                double pierce = RangedRarityUtil.getTierPierce(rarityKey, rarityTier);
                tag.m_128347_("RangedPierceBase", pierce);
                tag.m_128347_("RangedPierce", pierce);

                stack.m_41751_(tag);
                continue;
            }

            // Only armor reaches this point, because both weapon branches end with continue.
            ArmorRestrictionHandler.ensureArmorNBT(stack);

            if (tag.m_128441_("ArmorRarity") && !tag.m_128461_("ArmorRarity").isEmpty()) {
                ArmorRestrictionHandler.ensureArmorScore(stack);
                continue;
            }

            // Reads the level written by ensureArmorNBT.
            int armorLevel = tag.m_128451_("ArmorLevel");
            int seedLevel = Math.max(playerLevel, armorLevel);

            var rarity = ArmorRarityUtil.generateRarity(seedLevel);
            String rarityKey = rarity.rarityKey;
            tag.m_128359_("ArmorRarity", rarityKey);

            int tier = rollInitialTier(player.m_9236_().m_213780_());
            tag.m_128405_("ArmorRarityTier", tier);
            tag.m_128473_("ArmorScore"); // ensureArmorNBT scored it 0 while it had no rarity

            stack.m_41751_(tag);
            // Scores the armor again now that its rarity and tier exist.
            ArmorRestrictionHandler.ensureArmorScore(stack);
        }
    }

    @SubscribeEvent
    public static void onMobDrop(LivingDropsEvent event) {
        // Drops are touched only when the damage source resolves to a Player.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Mob drops processed by " + player.m_7755_().getString());
        }

        int playerLevel = getPlayerLevel(player);
        int mobLevel = getMobLevel(event.getEntity());
        // One random source, taken from the dead mob's level, serves the 30% check and every tier
        // roll for all drops.
        var rand = event.getEntity().m_9236_().m_213780_();

        // Each drop is handled on its own. A return inside the lambda moves on to the next drop.
        event.getDrops().forEach(drop -> {
            ItemStack stack = drop.m_32055_();
            if (stack == null || stack.m_41619_()) return;

            boolean isMelee = WeaponRestrictionHandler.isWeapon(stack);
            boolean isRanged = RangedWeaponRestrictionHandler.isRangedWeapon(stack);
            boolean isArmor = ArmorRestrictionHandler.isArmor(stack);

            if (!isMelee && !isRanged && !isArmor) return;

            CompoundTag tag = stack.m_41784_();

            if (isMelee && tag.m_128441_("WeaponRarity") && !tag.m_128461_("WeaponRarity").isEmpty()) return;
            if (isRanged && tag.m_128441_("RangedWeaponRarity") && !tag.m_128461_("RangedWeaponRarity").isEmpty()) return;
            if (isArmor && tag.m_128441_("ArmorRarity") && !tag.m_128461_("ArmorRarity").isEmpty()) {
                ArmorRestrictionHandler.ensureArmorScore(stack);
                return;
            }

            if (tag.m_128471_("PlayerCrafted") || tag.m_128471_("RangedPlayerCrafted")) {
                if (isArmor) ArmorRestrictionHandler.ensureArmorScore(stack);
                return;
            }

            // About a 30% chance per eligible drop. Example: a draw of 0.31 skips it, leaving the
            // item without a rarity and armor with only its score ensured.
            if (rand.m_188500_() > 0.30) {
                if (isArmor) ArmorRestrictionHandler.ensureArmorScore(stack);
                return;
            }

            if (isMelee) {
                double baseDamage = WeaponRestrictionHandler.getWeaponBaseDamage(stack);
                int reqLevel = WeaponRestrictionHandler.getWeaponRequiredLevel(stack);

                // Example: player level 5, mob level 20 and requirement 8 give a seed of 20.
                int raritySeedLevel = Math.max(Math.max(playerLevel, mobLevel), reqLevel);

                WeaponRestrictionHandler.attachWeaponLevelOnly(stack, raritySeedLevel, baseDamage);

                var res = WeaponRarityUtil.generateRarity(raritySeedLevel);
                String rarityKey = res.rarityKey;
                tag.m_128359_("WeaponRarity", rarityKey);

                int rarityTier = rollInitialTier(rand);
                tag.m_128405_("RarityTier", rarityTier);

                double mult = 0.0;
                if (rarityTier > 0) {
                    mult = WeaponRarityUtil.getTierBonusPct(rarityKey, rarityTier);
                }
                double bonus = baseDamage * mult;

                tag.m_128347_("WeaponBaseDmg", baseDamage);
                tag.m_128347_("WeaponBonusPct", mult);
                tag.m_128347_("WeaponBonusDmg", bonus);
                tag.m_128347_("WeaponTotalDmg", baseDamage + bonus);

                stack.m_41751_(tag);
                WeaponRestrictionHandler.ensurePierce(stack);
                return;
            }

            if (isRanged) {
                int reqLevel = RangedWeaponRestrictionHandler.getRangedWeaponRequiredLevel(stack);

                int raritySeedLevel = Math.max(Math.max(playerLevel, mobLevel), reqLevel);

                RangedWeaponRestrictionHandler.attachRangedWeaponLevelOnly(stack, raritySeedLevel);

                var res = RangedRarityUtil.generateRarity(raritySeedLevel);
                String rarityKey = res.rarityKey;
                tag.m_128359_("RangedWeaponRarity", rarityKey);

                int rarityTier = rollInitialTier(rand);
                tag.m_128405_("RangedRarityTier", rarityTier);

                double mult = rarityTier <= 0 ? 0.0 : RangedRarityUtil.getTierBonusPct(rarityKey, rarityTier);
                tag.m_128347_("RangedBonusPct", mult);

                double pierce = RangedRarityUtil.getTierPierce(rarityKey, rarityTier);
                tag.m_128347_("RangedPierceBase", pierce);
                tag.m_128347_("RangedPierce", pierce);

                stack.m_41751_(tag);
                return;
            }

            ArmorRestrictionHandler.ensureArmorNBT(stack);

            // Reads ArmorLevel through the stack after ensureArmorNBT has filled it. Unlike the
            // chest path, there is no second rarity check at this point.
            int armorLevel = stack.m_41784_().m_128451_("ArmorLevel");
            int seedLevel = Math.max(Math.max(playerLevel, mobLevel), armorLevel);

            var rarity = ArmorRarityUtil.generateRarity(seedLevel);
            String rarityKey = rarity.rarityKey;

            tag.m_128359_("ArmorRarity", rarityKey);

            int tier = rollInitialTier(rand);
            tag.m_128405_("ArmorRarityTier", tier);
            tag.m_128473_("ArmorScore"); // ensureArmorNBT scored it 0 while it had no rarity

            stack.m_41751_(tag);
            ArmorRestrictionHandler.ensureArmorScore(stack);
        });
    }
}
