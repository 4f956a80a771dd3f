/*
 * Enforces level and rarity requirements on weapons and stores their rarity data in item NBT. The
 * weapon restriction data supplies two maps, one keyed by item id and one by item tag name;
 * isWeapon and getWeaponRequiredLevel both look the stack up there and share a cache of parsed
 * tags. Crafting and closing a smithing menu call attachWeaponNBT, which writes RequiredLevel and
 * rolls a rarity once. A periodic player tick refreshes RequiredLevel and pierce. The
 * highest-priority hurt handler reads those NBT keys to cancel a hit or add the rarity bonus.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class WeaponRestrictionHandler {
    
    /**
     * Maps tag names from the restriction data to parsed item TagKeys. Names that fail to parse
     * are never stored, so they are parsed again on every call.
     */
    private static final java.util.Map<String, TagKey<Item>> itemTagCache = new java.util.concurrent.ConcurrentHashMap<>();
    
    /** Return unified restrictions (items and tags) for weapons. */
    public static JsonRestrictionUtil.RestrictionData getRestrictions() {
        // Every weapon check in this class gets its restriction data through this single "weapon"
        // lookup.
        return JsonRestrictionUtil.forType("weapon");
    }

    /**
     * A stack is a weapon if its registry id string is a key in the items map or if it belongs to
     * any tag named in the tags map. The first match returns true.
     */
    public static boolean isWeapon(ItemStack stack) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Checking if " + stack + " is weapon");
        }
        JsonRestrictionUtil.RestrictionData restrictions = getRestrictions();
        // The id string, such as "minecraft:iron_sword", is the exact key that the items map is
        // searched with.
        ResourceLocation itemID = stack.getItem().builtInRegistryHolder().key().location();

        // Проверяем обычные предметы (items)
        if (restrictions.items.containsKey(itemID.toString())) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] " + itemID + " found in items restrictions");
            }
            return true;
        }

        // Проверяем теги (tags)
        for (String tagName : restrictions.tags.keySet()) {
            TagKey<Item> tag = itemTagCache.get(tagName);
            if (tag == null) {
                // tryParse gives null for a malformed name, so that tag is skipped instead of
                // throwing.
                ResourceLocation tagLoc = ResourceLocation.tryParse(tagName);
                tag = (tagLoc != null) ? TagKey.create(Registries.ITEM, tagLoc) : null;
                if (tag != null) itemTagCache.put(tagName, tag);
            }
            if (tag != null && stack.is(tag)) {
                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                    System.out.println("[LevelingRank DEBUG] " + itemID + " matches tag " + tagName);
                }
                return true;
            }
        }
        return false;
    }
    
    /** Required level from the item entry, else from the first matching tag, else 1 */
    public static int getWeaponRequiredLevel(ItemStack stack) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Getting required level for " + stack);
        }
        JsonRestrictionUtil.RestrictionData restrictions = getRestrictions();
        ResourceLocation itemID = stack.getItem().builtInRegistryHolder().key().location();
        Integer minLevel = null;

        // Проверяем обычные предметы (items)
        Object configObj = restrictions.items.get(itemID.toString());
        // For example, {"minecraft:iron_sword": {"min_level": 10}} gives 10 and
        // {"minecraft:iron_sword": 5} gives 5. A map with no numeric min_level leaves minLevel
        // null, so the search continues through the tags.
        if (configObj instanceof java.util.Map<?, ?> configMap) {
            Object minLevelObj = configMap.get("min_level");
            if (minLevelObj instanceof Number) {
                minLevel = ((Number) minLevelObj).intValue();
            }
        } else if (configObj instanceof Number) {
            // Число напрямую
            minLevel = ((Number) configObj).intValue();
        }

        // Если не найден в items, проверяем теги
        if (minLevel == null) {
            // The first tag the stack belongs to ends the loop at the break, even if that tag's
            // entry has no usable number. When two tags match, the map's key order decides which
            // one wins.
            for (String tagName : restrictions.tags.keySet()) {
                TagKey<Item> tag = itemTagCache.get(tagName);
                if (tag == null) {
                    ResourceLocation tagLoc = ResourceLocation.tryParse(tagName);
                    tag = (tagLoc != null) ? TagKey.create(Registries.ITEM, tagLoc) : null;
                    if (tag != null) itemTagCache.put(tagName, tag);
                }
                if (tag != null && stack.is(tag)) {
                    Object tagConfig = restrictions.tags.get(tagName);
                    if (tagConfig instanceof java.util.Map<?, ?> tagConfigMap) {
                        Object tagMinLevelObj = tagConfigMap.get("min_level");
                        if (tagMinLevelObj instanceof Number) {
                            minLevel = ((Number) tagMinLevelObj).intValue();
                        }
                    } else if (tagConfig instanceof Number) {
                        // Число напрямую
                        minLevel = ((Number) tagConfig).intValue();
                    }
                    if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get() && minLevel != null) {
                        System.out.println("[LevelingRank DEBUG] " + itemID + " matches tag " + tagName + " with level " + minLevel);
                    }
                    break;
                }
            }
        }
        // Unlisted items and entries without a number fall back to 1. intValue truncates
        // fractional values, so 7.9 becomes 7.
        int result = (minLevel != null) ? minLevel : 1;
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Final required level for " + itemID + ": " + result);
        }
        return result;
    }

    /** Recomputes pierce from the stored rarity and tier */
    public static void ensurePierce(ItemStack stack) {
        // Acts only on weapons that already have a non-empty stored rarity. Both WeaponPierce and
        // WeaponPierceBase are overwritten with the tier value, so any other value put in them is
        // replaced each time this runs.
        if (!isWeapon(stack) || stack.isEmpty()) return;
        CompoundTag tag = stack.getOrCreateTag();
        if (!tag.contains("WeaponRarity") || tag.getString("WeaponRarity").isEmpty()) return;

        String rarityKey = tag.getString("WeaponRarity");
        // getInt returns 0 when RarityTier is absent, so such a weapon gets tier-0 pierce.
        double pierce = WeaponRarityUtil.getTierPierce(rarityKey, tag.getInt("RarityTier"));

        tag.putDouble("WeaponPierce", pierce);
        tag.putDouble("WeaponPierceBase", pierce);
    }
    
    /** Stores required level and, if missing, rolls and stores rarity, tier, bonus and pierce */
    public static void attachWeaponNBT(ItemStack stack, int playerLevel, double baseDamage) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Attaching full NBT to " + stack + " for player level " + playerLevel);
        }
        int reqLevel = getWeaponRequiredLevel(stack);
        CompoundTag tag = stack.getOrCreateTag();

        // Skip if already attached and correct
        if (tag.contains("RequiredLevel") && tag.getInt("RequiredLevel") == reqLevel &&
            tag.contains("WeaponRarity") && !tag.getString("WeaponRarity").isEmpty() &&
            tag.contains("WeaponBonusPct") && tag.contains("RarityTier")) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] NBT already complete for " + stack);
            }
            return;
        }

        tag.putInt("RequiredLevel", reqLevel);

        if (!tag.contains("WeaponRarity") || tag.getString("WeaponRarity").isEmpty()) {
            // The roll is seeded with at least the required level. A level-3 player crafting a
            // weapon that requires level 10 rolls as level 10.
            int raritySeedLevel = Math.max(playerLevel, reqLevel);
            WeaponRarityUtil.RarityData rarityData = WeaponRarityUtil.generateRarity(raritySeedLevel);

            tag.putString("WeaponRarity", rarityData.rarityKey);
            int tier = 0;
            tag.putInt("RarityTier", tier);
            tag.putDouble("WeaponBaseDmg", baseDamage);
            
            // Бонус урона в процентах
            int dmgTierForBonus = 1; // All weapons get bonus, even at tier 0
            // The bonus is looked up at tier 1 while the pierce below uses the stored tier 0. A
            // fresh weapon therefore gets a tier-1 damage bonus but tier-0 pierce.
            double tierBonusPct = WeaponRarityUtil.getTierBonusPct(rarityData.rarityKey, dmgTierForBonus);

            tag.putDouble("WeaponBonusPct", tierBonusPct);
            // The bonus is a fraction. A base of 7.0 with a bonus of 0.25 stores a total of 8.75.
            // The hurt handler does not read this total and recomputes from the live base damage.
            tag.putDouble("WeaponTotalDmg", baseDamage * (1 + tierBonusPct));

            double pierce = WeaponRarityUtil.getTierPierce(rarityData.rarityKey, tier);

            tag.putDouble("WeaponPierce", pierce);

            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] Added rarity " + rarityData.rarityKey +
                    ", bonusPct " + tierBonusPct + ", tier " + tier +
                    ", pierce " + pierce + " to " + stack);
            }
        }

        stack.setTag(tag);
    }
    
    /** Calculate base damage: 1 plus additive main-hand attack damage modifiers */
    public static double getWeaponBaseDamage(ItemStack stack) {
        // Null and empty stacks give 0.0. Otherwise the result starts at 1.0 and adds only
        // ADDITION attack-damage modifiers for the main hand, ignoring multiplying operations. A
        // vanilla iron sword, with its +5 modifier, gives 6.0.
        if (stack == null || stack.isEmpty()) return 0.0;
        double base = 1.0;
        com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute,
                net.minecraft.world.entity.ai.attributes.AttributeModifier> mods = stack.getAttributeModifiers(EquipmentSlot.MAINHAND);
        if (mods != null && mods.containsKey(Attributes.ATTACK_DAMAGE)) {
            double addition = mods.get(Attributes.ATTACK_DAMAGE).stream()
                .filter(mod -> mod.getOperation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)
                .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::getAmount)
                .sum();
            base += addition;
        }
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Base damage for " + stack + ": " + base);
        }
        return base;
    }
    
    /** Only updates RequiredLevel NBT but doesn't touch rarity */
    public static void attachWeaponLevelOnly(ItemStack stack, int playerLevel, double baseDamage) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Attaching only level NBT to " + stack);
        }
        int reqLevel = getWeaponRequiredLevel(stack);
        CompoundTag tag = stack.getOrCreateTag();
        tag.putInt("RequiredLevel", reqLevel);
        stack.setTag(tag);
    }

    /**
     * Players without the level capability count as level 1.
     */
    public static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
            .map(data -> data.getLevel())
            .orElse(1);
    }

    // Craft-time rarity assignment
    @SubscribeEvent
    public static void onItemCrafted(net.minecraftforge.event.entity.player.PlayerEvent.ItemCraftedEvent event) {
        // The crafted stack is marked PlayerCrafted and then gets full NBT based on the crafter's
        // level. getTag below is non-null because attachWeaponNBT has just created the tag.
        ItemStack stack = event.getCrafting();
        Player player = event.getEntity();
        if (isWeapon(stack)) {
            stack.getOrCreateTag().putBoolean("PlayerCrafted", true);
            int playerLevel = getPlayerLevel(player);
            attachWeaponNBT(stack, playerLevel, getWeaponBaseDamage(stack));
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[Craft] " + stack + " \u00e2\u2020\u2019 " +
                    stack.getTag().getString("WeaponRarity") + " Tier " +
                    stack.getTag().getInt("RarityTier"));
            }
        }
    }

    /** Smithing table closed: mark weapons in its slots as crafted and attach rarity NBT */
    @SubscribeEvent
    public static void onSmithingPickup(net.minecraftforge.event.entity.player.PlayerContainerEvent.Close event) {
        // Runs on the server only. A menu is matched when its class simple name contains
        // "smithing" in any case. Its slots include the player's inventory slots, so weapons
        // carried in the inventory are marked and tagged too.
        if (event.getEntity().level().isClientSide()) return;
        AbstractContainerMenu menu = event.getContainer();
        Player player = event.getEntity();
        if (menu.getClass().getSimpleName().toLowerCase().contains("smithing")) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] Smithing table closed by " + player.getName().getString());
            }
            for (int i = 0; i < menu.slots.size(); i++) {
                ItemStack stack = menu.slots.get(i).getItem();
                if (stack == null || stack.isEmpty()) continue;
                if (!isWeapon(stack)) continue;
                stack.getOrCreateTag().putBoolean("PlayerCrafted", true);
                // Rarity seed is at least the weapon's required level
                int reqLevel = getWeaponRequiredLevel(stack);
                int raritySeedLevel = Math.max(getPlayerLevel(player), reqLevel);
                // Weapons that already have a rarity keep it; only their RequiredLevel is
                // refreshed.
                attachWeaponNBT(stack, raritySeedLevel, getWeaponBaseDamage(stack));
            }
        }
    }

    // Blocks hits with weapons above the player's level or allowed rarity, otherwise adds the rarity bonus from NBT
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void applyRestrictionAndBonus(LivingHurtEvent event) {
        // The handler registers at highest priority so its cancellation and bonus come before
        // lower-priority listeners. The source's entity is the attacker, so the main-hand item is
        // checked even when the hit came from a projectile that player shot.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        ItemStack stack = player.getMainHandItem();
        if (!isWeapon(stack)) return;
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Applying restrictions/bonus for " + stack + " by " + player.getName().getString());
        }

        // Keep RequiredLevel NBT up to date
        attachWeaponLevelOnly(stack, getPlayerLevel(player), getWeaponBaseDamage(stack));

        int requiredLevel = stack.hasTag() ? stack.getTag().getInt("RequiredLevel") : getWeaponRequiredLevel(stack);
        int playerLevel = getPlayerLevel(player);
        // For example, a level-4 player with a weapon requiring level 10 has the hit cancelled. A
        // red message is shown on the action bar, since the true argument selects the overlay.
        if (playerLevel < requiredLevel) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] Player level " + playerLevel + " < required " + requiredLevel + " for " + stack);
            }
            event.setCanceled(true);
            player.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("message.levelingrank.weapon_level_requirement", requiredLevel)
                    .withStyle(net.minecraft.ChatFormatting.RED), true
            );
            return;
        }

        // Only block if actual NBT rarity is not allowed
        String weaponRarityKey = stack.hasTag() ? stack.getTag().getString("WeaponRarity") : "";
        // A weapon that was never crafted or smithed has no rarity, so it passes with unmodified
        // damage.
        if (weaponRarityKey == null || weaponRarityKey.isEmpty()) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] No rarity on " + stack + ", using base damage only");
            }
            return;
        }

        // Even when the level is high enough, a rarity that is not in the allowed list for the
        // player's level cancels the hit.
        List<WeaponRarityUtil.RarityData> allowedRarities = WeaponRarityUtil.getAllowedRarities(playerLevel);
        boolean rarityAllowed = allowedRarities.stream().anyMatch(r -> r.rarityKey.equals(weaponRarityKey));
        if (!rarityAllowed) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                System.out.println("[LevelingRank DEBUG] Rarity " + weaponRarityKey + " not allowed for player level " + playerLevel);
            }
            event.setCanceled(true);
            int colorHex = WeaponRarityUtil.getRarityColor(weaponRarityKey);
            // The rarity key also serves as the translation key for the rarity's displayed name,
            // which is drawn in that rarity's color.
            net.minecraft.network.chat.Component rarityName = net.minecraft.network.chat.Component.translatable(weaponRarityKey)
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(colorHex));
            player.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("message.levelingrank.weapon_rarity_requirement", rarityName)
                    .withStyle(net.minecraft.ChatFormatting.RED), true
            );
            return;
        }

        // Apply bonus from NBT as percentage
        CompoundTag tag = stack.getOrCreateTag();
        // getDouble returns 0.0 when the key is missing, which adds no bonus.
        double bonusPct = tag.getDouble("WeaponBonusPct");
        double currentBase = getWeaponBaseDamage(stack); // recompute if base changed
        // A live base of 6.0 with a bonusPct of 0.2 adds a flat 1.2 to whatever amount the event
        // already carries.
        double weaponBonus = currentBase * bonusPct;
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank DEBUG] Base " + currentBase + ", bonusPct " + bonusPct + " \u00e2\u2020\u2019 bonus " + weaponBonus + " (damage was: " + event.getAmount() + ")");
        }
        event.setAmount(event.getAmount() + (float) weaponBonus);
    }

    // Every 40 ticks, refresh RequiredLevel and pierce on inventory weapons; rarity is not changed here
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (player.level().isClientSide()) return;
        // Refreshing only when tickCount is a multiple of 40, which is every two seconds at 20
        // ticks per second, limits the per-tick inventory scan.
        if ((player.tickCount % 40) != 0) return;
        int level = getPlayerLevel(player);
        // getContainerSize covers the main, armor and offhand slots, so equipped weapons are
        // refreshed too.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isWeapon(stack)) {
                attachWeaponLevelOnly(stack, level, getWeaponBaseDamage(stack));
                // Re-apply pierce from stored rarity and tier
                ensurePierce(stack);
            }
        }
    }
}
