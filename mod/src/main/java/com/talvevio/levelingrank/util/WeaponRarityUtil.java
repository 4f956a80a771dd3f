package com.talvevio.levelingrank.util;

import com.talvevio.levelingrank.items.ModItems;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;

public class WeaponRarityUtil {

    // ── Rarity tier data ──────────────────────────────────────────
    public static class RarityData {
        public final String rarityKey;
        public final double bonusPct;   // title % bonus added to base (per-object)
        public final int colorHex;

        public RarityData(String rarityKey, double bonusPct, int colorHex) {
            this.rarityKey = rarityKey;
            this.bonusPct  = bonusPct;
            this.colorHex  = colorHex;
        }
    }

    /**
     * Order is ascending tier. Prefix sublists and the fixed indexes in generateRarity depend on
     * it, so insert new tiers only with matching index and breakpoint changes.
     */
    public static final List<RarityData> RARITIES = List.of(
        new RarityData("rarity.levelingrank.common",     0.25, 0xB0B0B0),
        new RarityData("rarity.levelingrank.uncommon",   0.70, 0x4EFF4E),
        new RarityData("rarity.levelingrank.rare",       1.30, 0x3C7BFF),
        new RarityData("rarity.levelingrank.epic",       2.10, 0xD24EFF),
        new RarityData("rarity.levelingrank.legendary",  3.00, 0xFFD700),
        new RarityData("rarity.levelingrank.mythic",     4.10, 0xFF5A5A),
        new RarityData("rarity.levelingrank.divine",     5.30, 0x511E7F),
        new RarityData("rarity.levelingrank.exotic",     6.60, 0x1E7F1E),
        new RarityData("rarity.levelingrank.celestial",  8.00, 0x64DCFF),
        new RarityData("rarity.levelingrank.infernal",   9.00, 0x8C1414)
    );

    // Max tier sublevel for all weapons
    public static final int MAX_TIER = 10;

    // ── Rarity availability by level breakpoints ──────────────────
    public static List<RarityData> getAvailableRarities(int seedLevel) {
        // Returns a prefix view of the immutable list, so callers cannot modify it. Level 24 gets
        // common..rare (3 entries), and 200 or more gets all 10.
        if (seedLevel < 25)  return RARITIES.subList(0, 3);
        if (seedLevel < 60)  return RARITIES.subList(0, 4);
        if (seedLevel < 95)  return RARITIES.subList(0, 5);
        if (seedLevel < 130) return RARITIES.subList(0, 6);
        if (seedLevel < 165) return RARITIES.subList(0, 7);
        if (seedLevel < 185) return RARITIES.subList(0, 8);
        if (seedLevel < 200) return RARITIES.subList(0, 9);
        return RARITIES;
    }

    /**
     * Uses the same breakpoints as getAvailableRarities.
     */
    public static List<RarityData> getAllowedRarities(int playerLevel) {
        if (playerLevel < 25)  return RARITIES.subList(0, 3);
        if (playerLevel < 60)  return RARITIES.subList(0, 4);
        if (playerLevel < 95)  return RARITIES.subList(0, 5);
        if (playerLevel < 130) return RARITIES.subList(0, 6);
        if (playerLevel < 165) return RARITIES.subList(0, 7);
        if (playerLevel < 185) return RARITIES.subList(0, 8);
        if (playerLevel < 200) return RARITIES.subList(0, 9);
        return RARITIES;
    }

    // ── Rarity chances based on player level ─────────────────────
    // L1-24: top3=70/25/05; L25+: top3=50/45/05
    public static double[] getRarityChances(int playerLevel) {
        // A new array is built on each call, so a caller may change it without affecting other
        // callers.
        if (playerLevel < 25) return new double[]{ 0.70, 0.25, 0.05 };
        return new double[]{ 0.50, 0.45, 0.05 };
    }

    // ── Generate random rarity for a seed ─────────────────────────
    public static RarityData generateRarity(int playerLevel) {
        List<RarityData> available = getAvailableRarities(playerLevel);
        double[] chances = getRarityChances(playerLevel);

        // Each level band picks three consecutive rarities (low/mid/high)
        // and rolls between them using the chances above.
        int lowIndex, midIndex, highIndex;

        if (playerLevel < 25) {
            lowIndex  = 0; // common
            midIndex  = 1; // uncommon
            highIndex = 2; // rare
        } else if (playerLevel < 60) {
            lowIndex  = 1; // uncommon
            midIndex  = 2; // rare
            highIndex = 3; // epic
        } else if (playerLevel < 95) {
            lowIndex  = 2; // rare
            midIndex  = 3; // epic
            highIndex = 4; // legendary
        } else if (playerLevel < 130) {
            lowIndex  = 3; // epic
            midIndex  = 4; // legendary
            highIndex = 5; // mythic
        } else if (playerLevel < 165) {
            lowIndex  = 4; // legendary
            midIndex  = 5; // mythic
            highIndex = 6; // divine
        } else if (playerLevel < 185) {
            lowIndex  = 5; // mythic
            midIndex  = 6; // divine
            highIndex = 7; // exotic
        } else if (playerLevel < 200) {
            lowIndex  = 6; // divine
            midIndex  = 7; // exotic
            highIndex = 8; // celestial
        } else {
            lowIndex  = 7; // exotic
            midIndex  = 8; // celestial
            highIndex = 9; // infernal
        }

        // Each band's highIndex is the last index of the list that getAvailableRarities returns
        // for that level, so the breakpoints 25/60/95/130/165/185/200 must match in both methods
        // or get() throws IndexOutOfBoundsException.
        RarityData low  = available.get(lowIndex);
        RarityData mid  = available.get(midIndex);
        RarityData high = available.get(highIndex);

        double roll = ThreadLocalRandom.current().nextDouble();
        // roll is in [0, 1). Below level 25: under 0.70 gives low, under 0.95 gives mid, otherwise
        // high (about 5%). The chances must sum to 1 to keep that split.
        if (roll < chances[0]) return low;
        if (roll < chances[0] + chances[1]) return mid;
        return high;
    }

    // ── Rarity color for name ─────────────────────────────────────
    public static int getRarityColor(String rarityKey) {
        for (RarityData d : RARITIES) {
            if (d.rarityKey.equals(rarityKey)) return d.colorHex;
        }
        // Unknown keys fall back to grey rather than failing.
        return 0xAAAAAA;
    }

    @Nullable
    public static RarityData getRarityData(String rarityKey) {
        for (RarityData d : RARITIES) {
            if (d.rarityKey.equals(rarityKey)) return d;
        }
        return null;
    }

    /** Returns index in RARITIES list, or 0 if not found. */
    public static int getRarityIndex(String rarityKey) {
        for (int i = 0; i < RARITIES.size(); i++) {
            if (RARITIES.get(i).rarityKey.equals(rarityKey)) return i;
        }
        // An unknown key returns 0, the same as common, so callers cannot tell a miss from a hit
        // by index.
        return 0;
    }

    // ── Bonus calculation ─────────────────────────────────────────
    // Per-object bonus: bonusPct × (tier/10), tier clamped to 1..10
    public static double getTierBonusPct(String rarityKey, int tier) {
        RarityData data = getRarityData(rarityKey);
        if (data == null) return 0;
        // Tier 0 and negative tiers count as 1, so any tier gets at least a tenth of the bonus.
        // Example: rare (1.30) at tier 4 gives 0.52, and epic at tier 15 gives 2.10.
        int clampedTier = Math.max(1, Math.min(MAX_TIER, tier));
        double fraction = (double) clampedTier / MAX_TIER;
        return data.bonusPct * fraction;
    }

    // ── Armor pierce calculations ─────────────────────────────────
    // Linear: monster armor at reference level for each rarity group.
    // Tier 0: 50% of cap. Max (tier 10): 130% of cap.
    public static double getMonsterArmorAtLevel(int level) {
        // Level 1 gives 45 and level 20 gives 824.
        return 4.0 + 41.0 * level;
    }

    /** Level at which a weapon of this rarity is unlocked. */
    public static int getUnlockLevelForRarity(String rarityKey) {
        // A null key throws NullPointerException in a string switch. Unknown keys map to level 1.
        return switch (rarityKey) {
            case "rarity.levelingrank.common"    -> 1;
            case "rarity.levelingrank.uncommon"  -> 1;
            case "rarity.levelingrank.rare"      -> 1;
            case "rarity.levelingrank.epic"      -> 30;
            case "rarity.levelingrank.legendary" -> 50;
            case "rarity.levelingrank.mythic"    -> 75;
            case "rarity.levelingrank.divine"    -> 100;
            case "rarity.levelingrank.exotic"    -> 130;
            case "rarity.levelingrank.celestial" -> 165;
            case "rarity.levelingrank.infernal"  -> 200;
            default -> 1;
        };
    }

    /**
     * Monster level whose armor becomes the pierce cap for a given rarity.
     * Common → monster L1; Uncommon → monster L10; Rare → monster L20;
     * all others use their unlock level.
     */
    public static int getPierceReferenceLevel(String rarityKey) {
        // Only the three lowest tiers differ from their unlock level (all 1), which spreads their
        // pierce caps apart.
        switch (rarityKey) {
            case "rarity.levelingrank.common":   return 1;
            case "rarity.levelingrank.uncommon": return 10;
            case "rarity.levelingrank.rare":     return 20;
            default:                             return getUnlockLevelForRarity(rarityKey);
        }
    }

    /** Pierce cap for a rarity: monster armor at its reference level. */
    public static double getMaxPierceForRarity(String rarityKey) {
        int refLevel = getPierceReferenceLevel(rarityKey);
        return getMonsterArmorAtLevel(refLevel);
    }

    /** Min pierce (tier 0, 50%) for a rarity. */
    public static double getTier0Pierce(String rarityKey) {
        double maxPierce = getMaxPierceForRarity(rarityKey);
        return maxPierce * 0.50;
    }

    /** Tier pierce: tier 0 = 50%, tier 10 = 130% of max pierce for the rarity. */
    public static double getTierPierce(String rarityKey, int tier) {
        double maxPierce = getMaxPierceForRarity(rarityKey);
        // Negative tiers give the same value as tier 0.
        if (tier <= 0) return maxPierce * 0.50;
        int clampedTier = Math.min(MAX_TIER, tier);
        // The fraction runs from 0.58 at tier 1 to 1.30 at tier 10, rising 0.08 per tier. Example:
        // rare cap 824 at tier 5 gives 0.90 × 824 = 741.6.
        double fraction = 0.50 + 0.80 * clampedTier / MAX_TIER;
        return maxPierce * fraction;
    }

    // ── Crafting ──────────────────────────────────────────────────
    public static Item getFragmentForRarity(String rarityKey) {
        // Every rarity, including unknown keys, returns the same fragment item.
        return ModItems.FUSION_FRAGMENT.get();
    }

}
