/*
 * Decides whether an item stack is a ranged weapon from the "range_weapon" JSON restrictions,
 * matching either its exact item ID or one of the listed tags, and writes NBT on it: required
 * level, rarity, tier, bonus percent and pierce. Crafting a weapon, or closing a smithing menu
 * that holds one, writes this data, and an arrow hit writes it too if it is missing. On an arrow
 * hit from a player, the held weapon either cancels the damage when the player's level is too low
 * or scales it by the rarity bonus. On each server tick, the player's pierce attribute modifier is
 * removed and then re-added from the held weapon's RangedPierce value. The only shared state is a
 * cache of parsed tag keys, which both lookup methods fill.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class RangedWeaponRestrictionHandler {
    /**
     * Only tag names that parse are cached, so a name that fails to parse is parsed again on every
     * lookup; the concurrent map lets every event handler share one cache.
     */
    private static final Map<String, TagKey<Item>> itemTagCache = new ConcurrentHashMap<>();
    /**
     * A fixed UUID lets onPlayerTick find and remove the modifier it added on an earlier tick
     * before adding a new one.
     */
    private static final UUID RANGED_PIERCE_UUID = UUID.fromString("c6f40c26-6e7f-4a8e-9d5d-111111111112");

    // Carga las restricciones per-tipo (para armas a distancia)
    public static JsonRestrictionUtil.RestrictionData getRestrictions() {
        return JsonRestrictionUtil.forType("range_weapon");
    }

    /** Usa items y tags SOLO de las restricciones range_weapon */
    public static boolean isRangedWeapon(ItemStack stack) {
        // A null or empty stack is never a ranged weapon; after that, an exact item ID match is
        // checked before any tag.
        if (stack == null || stack.m_41619_()) return false;
        var restrictions = getRestrictions();
        ResourceLocation itemID = stack.m_41720_().m_204114_().m_205785_().m_135782_();

        // items
        if (restrictions.items.containsKey(itemID.toString())) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                System.out.println("[LevelingRank DEBUG] (Ranged) " + itemID + " found in items restrictions");
            return true;
        }
        // tags
        for (String tagName : restrictions.tags.keySet()) {
            TagKey<Item> key = itemTagCache.get(tagName);
            if (key == null) {
                // A tag name that does not parse gives no key, and that tag is skipped instead of
                // matched.
                ResourceLocation tagID = ResourceLocation.m_135820_(tagName);
                key = tagID != null ? TagKey.m_203882_(Registries.f_256913_, tagID) : null;
                if (key != null) itemTagCache.put(tagName, key);
            }
            if (key != null && stack.m_204117_(key)) {
                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                    System.out.println("[LevelingRank DEBUG] (Ranged) " + itemID + " matches tag " + tagName);
                return true;
            }
        }
        return false;
    }

    /** Devuelve el nivel requerido usando las configuraciones JSON para rangeweapon */
    public static int getRangedWeaponRequiredLevel(ItemStack stack) {
        var restrictions = getRestrictions();
        ResourceLocation itemID = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        Integer result = null;

        // An item entry may be a map holding "min_level" or a bare number; for example
        // {"min_level": 20} gives 20 and 15 gives 15, while any other shape leaves the result
        // null.
        Object value = restrictions.items.get(itemID.toString());
        if (value instanceof Map<?, ?> map) {
            Object lvl = map.get("min_level");
            if (lvl instanceof Number) result = ((Number) lvl).intValue();
        } else if (value instanceof Number) {
            result = ((Number) value).intValue();
        }

        // Tags are checked only when the item entry gave no level, and the loop stops at the first
        // matching tag even if its entry has no usable level, so later tags are never tried.
        if (result == null) {
            for (String tagName : restrictions.tags.keySet()) {
                TagKey<Item> key = itemTagCache.get(tagName);
                if (key == null) {
                    ResourceLocation tagID = ResourceLocation.m_135820_(tagName);
                    key = tagID != null ? TagKey.m_203882_(Registries.f_256913_, tagID) : null;
                    if (key != null) itemTagCache.put(tagName, key);
                }
                if (key != null && stack.m_204117_(key)) {
                    Object cfg = restrictions.tags.get(tagName);
                    if (cfg instanceof Map<?, ?> map) {
                        Object lvl = map.get("min_level");
                        if (lvl instanceof Number) result = ((Number) lvl).intValue();
                    } else if (cfg instanceof Number) {
                        result = ((Number) cfg).intValue();
                    }
                    break;
                }
            }
        }
        // When no item or tag entry supplies a level, the required level defaults to 1.
        int finalLevel = result != null ? result : 1;
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
            System.out.println("[LevelingRank DEBUG] (Ranged) Final required level for " + itemID + ": " + finalLevel);
        return finalLevel;
    }

    // ───── Attach RANGED only, obedeciendo restricciones ─────
    public static void attachRangedWeaponLevelOnly(ItemStack stack, int level) {
        // Only the required level is written here; no rarity, tier, bonus or pierce is added.
        int reqLevel = getRangedWeaponRequiredLevel(stack);
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("RangedRequiredLevel", reqLevel);
        stack.m_41751_(tag);
    }

    /**
     * Añade rareza/tier/pierce/bonusPct a arma de distancia si la necesita.
     */
    public static void attachRangedWeaponNBT(ItemStack stack, int level, double baseDamage) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
            System.out.println("[LevelingRank DEBUG] Attaching RANGED NBT to " + stack + " for player level " + level);

        // Debe cumplir nivel JSON
        int reqLevel = getRangedWeaponRequiredLevel(stack);
        CompoundTag tag = stack.m_41784_();
        // The early return needs the stored level to equal the current JSON level, a non-empty
        // rarity and a stored tier; if the JSON level changes, only the level is rewritten below,
        // and an existing rarity is kept.
        if (tag.m_128441_("RangedRequiredLevel") && tag.m_128451_("RangedRequiredLevel") == reqLevel
                && tag.m_128441_("RangedWeaponRarity") && !tag.m_128461_("RangedWeaponRarity").isEmpty()
                && tag.m_128441_("RangedRarityTier")) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                System.out.println("[LevelingRank DEBUG] Ranged NBT already complete for " + stack);
            return;
        }

        tag.m_128405_("RangedRequiredLevel", reqLevel);
        if (!tag.m_128441_("RangedWeaponRarity") || tag.m_128461_("RangedWeaponRarity").isEmpty()) {
            // Rarity is rolled from the higher of the player level and the required level, so a
            // level-5 player crafting a weapon that requires 20 rolls at 20.
            int raritySeedLevel = Math.max(level, reqLevel);
            var rarityData = RangedRarityUtil.generateRarity(raritySeedLevel);
            tag.m_128359_("RangedWeaponRarity", rarityData.rarityKey);

            // tier 0 para todos los armas ranged al craftear
            int tier = 0;
            tag.m_128405_("RangedRarityTier", tier);

            // Bônus base según pool (usa siempre damageTier = 1)
            int dmgTierForBonus = 1;
            // The base bonus is always looked up at tier 1, while pierce just below is looked up
            // at the stored tier 0.
            double bonusPct = RangedRarityUtil.getTierBonusPct(rarityData.rarityKey, dmgTierForBonus);
            tag.m_128347_("RangedBonusPctBase", bonusPct);
            tag.m_128347_("RangedBonusPct", bonusPct);

            // Pierce según tier+rareza
            double pierce = RangedRarityUtil.getTierPierce(rarityData.rarityKey, tier);
            tag.m_128347_("RangedPierceBase", pierce);
            tag.m_128347_("RangedPierce", pierce);

            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                System.out.println("[LevelingRank DEBUG] Ranged rarity " + rarityData.rarityKey
                        + ", baseBonusPct " + bonusPct + ", tier " + tier + ", pierce " + pierce
                        + " added to " + stack);
        }
        stack.m_41751_(tag);
    }

    public static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel).orElse(1);
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack stack = event.getCrafting();
        Player player = event.getEntity();

        if (isRangedWeapon(stack)) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                System.out.println("[LevelingRank DEBUG] Ranged item crafted: " + stack + " by " + player.m_7755_().getString());
            stack.m_41784_().m_128379_("RangedPlayerCrafted", true);
            int level = getPlayerLevel(player);
            // daño base siempre 0
            attachRangedWeaponNBT(stack, level, 0);
        }
    }

    @SubscribeEvent
    public static void onSmithingPickup(PlayerContainerEvent.Close event) {
        // Client-side closes are ignored, so the NBT is written only on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;

        AbstractContainerMenu menu = event.getContainer();
        // Any menu whose simple class name contains "smithing", in any case, qualifies, and every
        // slot is scanned, including the player inventory slots that the menu holds.
        String menuName = menu.getClass().getSimpleName().toLowerCase();
        Player player = event.getEntity();

        if (menuName.contains("smithing")) {
            for (int i = 0; i < menu.f_38839_.size(); i++) {
                Slot slot = menu.f_38839_.get(i);
                ItemStack stack = slot.m_7993_();
                if (stack != null && !stack.m_41619_() && isRangedWeapon(stack)) {
                    stack.m_41784_().m_128379_("RangedPlayerCrafted", true);
                    int reqLevel = getRangedWeaponRequiredLevel(stack);
                    int playerLevel = getPlayerLevel(player);
                    // attachRangedWeaponNBT takes the same maximum again, so passing the maximum
                    // here gives the same rarity seed as passing the player level.
                    int raritySeedLevel = Math.max(playerLevel, reqLevel);
                    // daño base siempre 0
                    attachRangedWeaponNBT(stack, raritySeedLevel, 0);
                }
            }
        }
    }

    /**
     * Highest priority makes the cancel or the damage scaling happen before listeners running at
     * lower priorities see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRangedDamage(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        // The projectile must be an arrow shot by a player, and the weapon checked is whatever
        // that player holds in the main hand when the arrow hits.
        if (source.m_7640_() instanceof AbstractArrow arrow) {

            if (source.m_7639_() instanceof Player player) {
                ItemStack rangedStack = player.m_21205_();
                if (!isRangedWeapon(rangedStack)) return;

                var tag = rangedStack.m_41784_();
                int playerLevel = getPlayerLevel(player);
                // This is read before any lazy stamping, and a missing key reads as 0.
                int requiredLevel = tag.m_128451_("RangedRequiredLevel");

                // A weapon that was never crafted or smithed gets its rarity here, seeded by the
                // shooter's level, and the required level is then read again.
                if (!tag.m_128441_("RangedWeaponRarity") || !tag.m_128441_("RangedRarityTier")) {
                    attachRangedWeaponNBT(rangedStack, playerLevel, 0);
                    tag = rangedStack.m_41783_();
                    if (tag == null) return;
                    requiredLevel = tag.m_128451_("RangedRequiredLevel");
                }

                if (playerLevel < requiredLevel) {
                    if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                        System.out.println("[LevelingRank DEBUG] Player " + player.m_7755_().getString() +
                                " tried to use ranged weapon below required level. Player level: " +
                                playerLevel + ", required: " + requiredLevel);
                    event.setCanceled(true);
                    return;
                }

                // Calcular daño con el bonus del tier
                String rarityKey = tag.m_128461_("RangedWeaponRarity");
                int tier = tag.m_128451_("RangedRarityTier");
                // Tier 0, as set at crafting, is treated as 1, so a new weapon gets the same bonus
                // as its stored base bonus.
                if (tier <= 0) tier = 1;

                float baseEventDamage = event.getAmount();
                double bonusPct = RangedRarityUtil.getTierBonusPct(rarityKey, tier);
                // bonusPct is used as a fraction: 8.0 base damage with 0.25 gives a factor of 1.25
                // and 10.0 final damage.
                double factor = 1.0 + bonusPct;
                float finalDamage = (float)(baseEventDamage * factor);

                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get())
                    System.out.println("[LevelingRank DEBUG] Ranged hit: base=" + baseEventDamage +
                            ", rarity=" + rarityKey + ", tier=" + tier + ", bonusPct=" + bonusPct +
                            ", factor=" + factor + ", final=" + finalDamage);

                event.setAmount(finalDamage);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Solo lado servidor
        if (player.m_9236_().m_5776_()) return;
        // Only the END phase continues, so the modifier is refreshed once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        var inst = player.m_21051_(ModAttributes.PIERCE.get());
        if (inst == null) return;

        // Quitar SIEMPRE el modificador previo
        var old = inst.m_22111_(RANGED_PIERCE_UUID);
        // The removal comes before every check, so switching away from the weapon, or its pierce
        // dropping to zero, removes the bonus on the next tick.
        if (old != null) inst.m_22130_(old);

        ItemStack main = player.m_21205_();
        if (!isRangedWeapon(main)) return;      // ya limpiado arriba
        // A stack with no NBT, or with no RangedPierce key, adds no modifier.
        if (!main.m_41782_()) return;

        var tag = main.m_41783_();
        if (!tag.m_128441_("RangedPierce")) return;
        double pierce = tag.m_128459_("RangedPierce");
        // Zero or negative pierce adds no modifier at all, not a negative one.
        if (pierce <= 0.0) return;

        // Modificador ADDITION con el pierce del arma
        var mod = new AttributeModifier(
                RANGED_PIERCE_UUID,
                "levelingrank_ranged_pierce",
                pierce,
                AttributeModifier.Operation.ADDITION
        );
        // Because the old modifier with this UUID was removed above, adding it again each tick
        // never stacks.
        inst.m_22118_(mod);
    }

}
