/*
 * Rewrites item tooltips with leveling-rank data whenever Forge builds one. onItemTooltip
 * recolours the name line, then takes exactly one branch by item kind: block item, melee weapon,
 * ranged weapon or armor, checked in that order, so an item that matches several kinds gets only
 * the first branch. Each item branch inserts its stat lines just under the name using a running
 * index, then appends durability and a red level requirement at the end. Requirement levels come
 * from the stack's NBT first, and otherwise from the JSON restriction data or the other
 * restriction handlers. The static block tag cache is shared across all calls.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.DurabilityTooltipUtil;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.RarityColorNameUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class TooltipRestrictionHandler {
    // Cache of parsed block tags
    private static final Map<String, TagKey<net.minecraft.world.level.block.Block>> blockTagCache = new HashMap<>();
    /**
     * Fetches the "gui" restriction set on each call. The tooltip handler reads its items map
     * (block id to level) and its tags map (tag id to level).
     */
    public static JsonRestrictionUtil.RestrictionData getRestrictions() {
        return JsonRestrictionUtil.forType("gui");
    }
    public static int getPlayerLevel(Player player) {
        // Falls back to level 1 when the player has no level capability attached.
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).map(data -> data.getLevel()).orElse(1);
    }
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> tooltip = event.getToolTip();
        // Needed because the next steps read and replace index 0, which would throw on an empty
        // list.
        if (tooltip.isEmpty()) return;
        // Add rarity color and tier to tooltip name
        tooltip.set(0, RarityColorNameUtil.getColoredName(stack));
        // Runs after the recolour so the tier suffix is appended to the coloured name. A missing
        // key or a tier of 0 or below leaves the name unchanged. Example: tier 3 gives the name, a
        // space, then the tier suffix text filled with 3 in aqua.
        if (stack.hasTag() && stack.getTag().contains("RarityTier")) {
            int tier = stack.getTag().getInt("RarityTier");
            if (tier > 0) {
                // Append tier to display name
                Component baseName = tooltip.get(0);
                Component withTier = baseName.copy().append(" ").append(Component.translatable("tooltip.levelingrank.tier_suffix", tier).withStyle(ChatFormatting.AQUA));
                tooltip.set(0, withTier);
            }
        }
        JsonRestrictionUtil.RestrictionData restrictions = getRestrictions();
        // Block GUI requirement (in red)
        if (stack.getItem() instanceof BlockItem blockItem) {
            Block block = blockItem.getBlock();
            // The registry id string, such as "minecraft:crafting_table", is the lookup key into
            // the items map.
            ResourceLocation blockKey = block.builtInRegistryHolder().key().location();
            Integer guiLevel = null;
            Object configObj = restrictions.items.get(blockKey.toString());
            // An exact block id wins over any tag. A non-numeric value counts as no entry, so the
            // code falls through to the tag search.
            if (configObj instanceof Number) guiLevel = ((Number) configObj).intValue();
            if (guiLevel == null) {
                // Takes the first tag, in the map's iteration order, that the block's default
                // state belongs to and whose value is a number. A matching tag with a non-numeric
                // value is skipped and the search goes on.
                for (String tagName : restrictions.tags.keySet()) {
                    TagKey<net.minecraft.world.level.block.Block> tag = blockTagCache.get(tagName);
                    if (tag == null) {
                        ResourceLocation tagLoc = ResourceLocation.tryParse(tagName);
                        tag = tagLoc != null ? TagKey.create(Registries.BLOCK, tagLoc) : null;
                        if (tag != null) blockTagCache.put(tagName, tag);
                    }
                    if (tag != null && block.defaultBlockState().is(tag)) {
                        Object tagObj = restrictions.tags.get(tagName);
                        if (tagObj instanceof Number) {
                            guiLevel = ((Number) tagObj).intValue();
                            break;
                        }
                    }
                }
            }
            // With no id match and no tag match, no requirement line is shown.
            if (guiLevel != null) {
                tooltip.add(Component.translatable("tooltip.levelingrank.block_gui_requirement", guiLevel).withStyle(ChatFormatting.RED));
            }
        } else if (WeaponRestrictionHandler.isWeapon(stack)) {
            // Hide vanilla attribute lines unless config allows
            if (!LevelingRankConfig.SHOW_VANILLA_ATTRIBUTES.get()) {
                // 0x2 = HideFlags.HIDE_ATTRIBUTES
                int HIDE_ATTRIBUTES = 0x2;
                // getOrCreateTag writes into the stack itself, so the hide bit stays in the
                // stack's NBT, and a stack without a tag gains one. OR-ing keeps any other hide
                // bits that are already set.
                int currentFlags = stack.getOrCreateTag().getInt("HideFlags");
                stack.getOrCreateTag().putInt("HideFlags", currentFlags | HIDE_ATTRIBUTES);
            } else if (stack.hasTag() && stack.getTag().contains("HideFlags")) {
                // Remove the hide flag if present
                int currentFlags = stack.getOrCreateTag().getInt("HideFlags");
                // Clears only the attribute bit and keeps the other flags. This branch runs only
                // when a HideFlags entry already exists, so no tag is created here.
                stack.getOrCreateTag().putInt("HideFlags", currentFlags & ~0x2);
            }
            // Attack Damage
            double atkBase = WeaponRestrictionHandler.getWeaponBaseDamage(stack);
            // Attack Speed: parse from attributes with operations
            double atkSpeed = 4.0;
            // Starts from an assumed base speed of 4.0, because only the item's own modifiers are
            // read, not the player's base attribute.
            Multimap<Attribute, AttributeModifier> mods = stack.getAttributeModifiers(EquipmentSlot.MAINHAND);
            if (mods != null && mods.containsKey(Attributes.ATTACK_SPEED)) {
                double baseSpeed = 4.0;
                double speedAddition = 0.0;
                double speedMultBase = 0.0;
                double speedMultTotal = 0.0;
                // Amounts with the same operation are summed before they are applied. Example: a
                // single ADDITION of -2.4 gives (4.0 - 2.4) * 1 * 1 = 1.6. Adding a MULTIPLY_TOTAL
                // of 0.5 then gives 1.6 * 1.5 = 2.4.
                for (AttributeModifier mod : mods.get(Attributes.ATTACK_SPEED)) {
                    switch (mod.getOperation()) {
                        case ADDITION -> speedAddition += mod.getAmount();
                        case MULTIPLY_BASE -> speedMultBase += mod.getAmount();
                        case MULTIPLY_TOTAL -> speedMultTotal += mod.getAmount();
                    }
                }
                // Apply in vanilla order: (base + addition) * (1 + base_mult) * (1 + total_mult)
                double resultSpeed = (baseSpeed + speedAddition) * (1.0 + speedMultBase);
                resultSpeed = resultSpeed * (1.0 + speedMultTotal);
                atkSpeed = resultSpeed;
            }
            // insertIndex starts just under the name line and goes up by one with each inserted
            // line. This keeps the custom lines in order and pushes the vanilla lines below them.
            int insertIndex = 1;
            // Blank line before rarity
            tooltip.add(insertIndex++, Component.empty());
            // Rarity line (styled with color)
            if (stack.hasTag() && stack.getTag().contains("WeaponRarity")) {
                String rarityKey = stack.getTag().getString("WeaponRarity");
                int color = WeaponRarityUtil.getRarityColor(rarityKey);
                Component rarityName = Component.translatable(rarityKey).withStyle(style -> style.withColor(color));
                Component rarityText = Component.translatable("tooltip.levelingrank.rarity", rarityName).withStyle(ChatFormatting.GRAY);
                tooltip.add(insertIndex++, Component.literal("").append(rarityText));
            }
            // Total Damage (just once, in bold, with explanation)
            if (stack.hasTag() && stack.getTag().contains("WeaponRarity")) {
                // Reads the bonus fraction and total damage stored in NBT; a missing key reads as
                // 0. Example: pct 0.25, total 7.5 and base 6.0 display as "7.5 (6.0 + 25%)".
                double pct = stack.getTag().getDouble("WeaponBonusPct");
                double total = stack.getTag().getDouble("WeaponTotalDmg");
                // Rounds to a whole percent, so 0.125 becomes 13%.
                String pctStr = String.format("%d%%", (int)Math.round(pct * 100));
                String totalStr = String.format("%.1f", total);
                String atkBaseStr = String.format("%.1f", atkBase);
                tooltip.add(insertIndex++, Component.literal("")
                    .append(Component.translatable("tooltip.levelingrank.total_dmg").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(totalStr).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                    .append(" ").append(Component.literal("(" + atkBaseStr + " + " + pctStr + ")").withStyle(ChatFormatting.DARK_GRAY))
                );
            } else {
                // Without a rarity key, the base damage alone is shown as the total, with no
                // breakdown.
                String baseStr = String.format("%.1f", atkBase);
                tooltip.add(insertIndex++, Component.literal("")
                    .append(Component.translatable("tooltip.levelingrank.total_dmg").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(baseStr).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                );
            }
            // Pierce line if present
            if (stack.hasTag() && stack.getTag().contains("WeaponPierce")) {
                double pierce = stack.getTag().getDouble("WeaponPierce");
                // Pierce is rounded to the nearest whole number; Math.round rounds half up, so 2.5
                // shows as 3.
                int pierceInt = (int)Math.round(pierce);
                tooltip.add(insertIndex++, Component.translatable("tooltip.levelingrank.weapon_pierce", pierceInt).withStyle(ChatFormatting.DARK_AQUA));
            }
            // Only show ATK Speed line if vanilla attributes are hidden
            if (!LevelingRankConfig.SHOW_VANILLA_ATTRIBUTES.get()) {
                // Speed is shown with two decimals, so 1.6 becomes "1.60". When vanilla attributes
                // are set to show, this line is left out.
                String atkSpeedText = String.format("%.2f", atkSpeed);
                tooltip.add(insertIndex++, Component.translatable("tooltip.levelingrank.atk_speed").withStyle(ChatFormatting.GRAY).append(Component.literal(atkSpeedText).withStyle(ChatFormatting.AQUA)));
            }
            // Blank line after all core stat info, before durability
            tooltip.add(insertIndex++, Component.empty());
            // Blank line before durability
            tooltip.add(Component.empty());
            // Show durability for all weapons
            DurabilityTooltipUtil.addColoredDurabilityLine(stack, tooltip);
            // Weapon requirement (in red)
            int lvlReq = -1;
            // The level stored in the stack's NBT takes precedence. The weapon handler's lookup is
            // used only when that key is absent, and a null result from it leaves -1.
            if (stack.hasTag() && stack.getTag().contains("RequiredLevel")) {
                lvlReq = stack.getTag().getInt("RequiredLevel");
            } else {
                Integer jsonReq = WeaponRestrictionHandler.getWeaponRequiredLevel(stack);
                if (jsonReq != null) lvlReq = jsonReq;
            }
            // Only positive levels are shown, so -1 (no requirement found) and 0 both hide the
            // line. It is appended at the end, after durability.
            if (lvlReq > 0) tooltip.add(Component.literal("")
                .append(Component.translatable("tooltip.levelingrank.weapon_requirement", lvlReq))
                .withStyle(ChatFormatting.RED));
        } else if (RangedWeaponRestrictionHandler.isRangedWeapon(stack)) {
            // Uses the same layout as the melee branch but reads ranged-specific keys. The leading
            // and trailing blank lines are inserted even when the stack has no ranged stats.
            int insertIndex = 1;
            // Blank line before ranged weapon rarity
            tooltip.add(insertIndex++, net.minecraft.network.chat.Component.empty());
            // Ranged Weapon Rarity line (styled with color)
            if (stack.hasTag() && stack.getTag().contains("RangedWeaponRarity")) {
                String rarityKey = stack.getTag().getString("RangedWeaponRarity");
                int color = RangedRarityUtil.getRarityColor(rarityKey);
                net.minecraft.network.chat.Component rarityName = net.minecraft.network.chat.Component.translatable(rarityKey).withStyle(style -> style.withColor(color));
                net.minecraft.network.chat.Component rarityText = net.minecraft.network.chat.Component.translatable("tooltip.levelingrank.ranged_rarity", rarityName).withStyle(ChatFormatting.GRAY);
                tooltip.add(insertIndex++, net.minecraft.network.chat.Component.literal("").append(rarityText));
            }
            // Ranged Extra Damage line
            if (stack.hasTag() && stack.getTag().contains("RangedBonusPct")) {
                double pct = stack.getTag().getDouble("RangedBonusPct");
                // Stored as a fraction, so 0.3 displays as 30.
                int pctInt = (int)Math.round(pct * 100);
                tooltip.add(insertIndex++, net.minecraft.network.chat.Component.translatable("tooltip.levelingrank.ranged_extra_damage", pctInt).withStyle(ChatFormatting.GOLD));
            }
            // Ranged Pierce line if present
            if (stack.hasTag() && stack.getTag().contains("RangedPierce")) {
                double pierce = stack.getTag().getDouble("RangedPierce");
                int pierceInt = (int)Math.round(pierce);
                tooltip.add(insertIndex++, net.minecraft.network.chat.Component.translatable("tooltip.levelingrank.ranged_pierce", pierceInt).withStyle(ChatFormatting.DARK_AQUA));
            }
            // Blank line after ranged weapon stats
            tooltip.add(insertIndex++, net.minecraft.network.chat.Component.empty());
            // Durability
            DurabilityTooltipUtil.addColoredDurabilityLine(stack, tooltip);
            // Ranged Weapon requirement (in red)
            int lvlReq = -1;
            // Uses the NBT level first and otherwise the ranged handler's lookup. Only a positive
            // result produces the red line.
            if (stack.hasTag() && stack.getTag().contains("RangedRequiredLevel")) {
                lvlReq = stack.getTag().getInt("RangedRequiredLevel");
            } else {
                lvlReq = RangedWeaponRestrictionHandler.getRangedWeaponRequiredLevel(stack);
            }
            if (lvlReq > 0) tooltip.add(net.minecraft.network.chat.Component.literal("")
                .append(net.minecraft.network.chat.Component.translatable("tooltip.levelingrank.ranged_requirement", lvlReq))
                .withStyle(ChatFormatting.RED));
        } else if (ArmorRestrictionHandler.isArmor(stack)) {
            // Armor gets no leading blank line, so the rarity line sits directly under the name.
            int insertIndex = 1;
            // Armor Rarity
            if (stack.hasTag() && stack.getTag().contains("ArmorRarity")) {
                String rarityKey = stack.getTag().getString("ArmorRarity");
                int color = ArmorRarityUtil.getRarityColor(rarityKey);
                Component rarityName = Component.translatable(rarityKey).withStyle(style -> style.withColor(color));
                tooltip.add(insertIndex++, Component.literal("").append(
                    Component.translatable("tooltip.levelingrank.armor_rarity", rarityName).withStyle(ChatFormatting.GRAY)
                ));
            }
            // Armor Score
            if (stack.hasTag() && stack.getTag().contains("ArmorScore")) {
                // The score is read as a whole number straight from NBT; there is no fallback
                // lookup.
                int armorScore = stack.getTag().getInt("ArmorScore");
                tooltip.add(insertIndex++, Component.translatable("tooltip.levelingrank.armor_score", armorScore).withStyle(ChatFormatting.BLUE));
            }
            // Blank line after armor stats
            tooltip.add(insertIndex++, Component.empty());
            // Blank line before durability
            tooltip.add(Component.empty());
            // Durability
            DurabilityTooltipUtil.addColoredDurabilityLine(stack, tooltip);
            // Armor requirement (in red)
            int minLevel = ArmorRestrictionHandler.getArmorRequiredLevel(stack);
            // Here the requirement comes only from the armor handler, not from NBT. A value of 0
            // or less hides the line.
            if (minLevel > 0) tooltip.add(Component.literal("")
                .append(Component.translatable("tooltip.levelingrank.armor_requirement", minLevel))
                .withStyle(ChatFormatting.RED));
        }
        // Add durability line for any other item that normally shows durability, if not already present
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            // Treats any line whose plain text contains a slash as an existing durability line. A
            // slash anywhere else in the tooltip therefore also suppresses this one.
            boolean alreadyHasDurability = tooltip.stream().anyMatch(comp -> comp.getString().contains("/"));
            if (!alreadyHasDurability) {
                DurabilityTooltipUtil.addColoredDurabilityLine(stack, tooltip);
            }
        }
    }
}
