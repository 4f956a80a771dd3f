/*
 * Defines ten weapon rarities, each with a translation key, a maximum bonus percentage and a
 * display colour, plus the level rules around them. generateRarity picks one of three adjacent
 * rarities for a player level, weighted by getRarityChances. Lookups by key return colour, data or
 * list position, with fallbacks for unknown keys. The pierce helpers turn a rarity into a
 * reference monster level, that level into an armour value, and that value into a pierce amount
 * scaled by tier up to MAX_TIER.
 */
package com.talvevio.levelingrank.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

public class RangedRarityUtil {

    // ===== Definición de rarezas =====
    public static class RarityData {
        public final String rarityKey;
        public final double bonusPct; // bonificación máxima, escalada por tier
        public final int colorHex;
        public RarityData(String rarityKey, double bonusPct, int colorHex) {
            this.rarityKey = rarityKey;
            this.bonusPct = bonusPct;
            this.colorHex = colorHex;
        }
    }

    /**
     * Order matters: list position is the rarity rank used by the subList cut-offs,
     * generateRarity's indices and getRarityIndex.
     */
    public static final List<RarityData> RARITIES = List.of(
            new RarityData("rarity.levelingrank.common", 0.25, 0xB0B0B0),

            new RarityData("rarity.levelingrank.uncommon", 0.70, 0x4EFF4E),

            new RarityData("rarity.levelingrank.rare", 1.30, 0x3C7BFF),

            new RarityData("rarity.levelingrank.epic", 2.10, 0xD24EFF),

            new RarityData("rarity.levelingrank.legendary", 3.00, 0xFFD700),

            new RarityData("rarity.levelingrank.mythic", 4.10, 0xFF5A5A),

            new RarityData("rarity.levelingrank.divine", 5.30, 0x511E7F),
            new RarityData("rarity.levelingrank.exotic", 6.60, 0x1E7F1E),
            new RarityData("rarity.levelingrank.celestial", 8.00, 0x64DCFF),
            new RarityData("rarity.levelingrank.infernal", 9.00, 0x8C1414)
    );

    public static List<RarityData> getAvailableRarities(int seedLevel) {
        // Returns subList views of the immutable RARITIES list, so the result cannot be modified;
        // each cut-off adds exactly one rarity.
        if (seedLevel < 25) {
            return RARITIES.subList(0, 3);   // nivel 1–24: Common, Uncommon, Rare
        } else if (seedLevel < 60) {
            return RARITIES.subList(0, 4);   // nivel 25–59: Common → Epic
        } else if (seedLevel < 95) {
            return RARITIES.subList(0, 5);   // nivel 60–94: Common → Legendary
        } else if (seedLevel < 130) {
            return RARITIES.subList(0, 6);   // nivel 95–129: Common → Mythic
        } else if (seedLevel < 165) {
            return RARITIES.subList(0, 7);   // nivel 130–164: Common → Divine
        } else if (seedLevel < 185) {
            return RARITIES.subList(0, 8);   // nivel 165–184: Common → Exotic
        } else if (seedLevel < 200) {
            return RARITIES.subList(0, 9);   // nivel 185–199: Common → Celestial
        } else {
            return RARITIES;                   // nivel 200 (y más): Common → Infernal
        }
    }

    /**
     * Lista de rarezas desbloqueadas según nivel de jugador
     */
    public static List<RarityData> getAllowedRarities(int playerLevel) {
        // Uses the same cut-offs as getAvailableRarities and returns the same views for any level.
        if (playerLevel < 25) {
            return RARITIES.subList(0, 3);   // Common, Uncommon, Rare
        } else if (playerLevel < 60) {
            return RARITIES.subList(0, 4);   // → Epic
        } else if (playerLevel < 95) {
            return RARITIES.subList(0, 5);   // → Legendary
        } else if (playerLevel < 130) {
            return RARITIES.subList(0, 6);   // → Mythic
        } else if (playerLevel < 165) {
            return RARITIES.subList(0, 7);   // → Divine
        } else if (playerLevel < 185) {
            return RARITIES.subList(0, 8);   // → Exotic
        } else if (playerLevel < 200) {
            return RARITIES.subList(0, 9);   // → Celestial
        } else {
            return RARITIES;                   // → Infernal
        }
    }

    public static double[] getRarityChances(int playerLevel) {
        // Weights for the low, middle and high candidate in generateRarity; each array sums to 1,
        // and only the split between low and middle changes at level 25.
        if (playerLevel < 25) {
            return new double[]{0.70, 0.25, 0.05};
        } else {
            return new double[]{0.50, 0.45, 0.05};
        }
    }

    public static RarityData generateRarity(int playerLevel) {
        List<RarityData> available = getAvailableRarities(playerLevel);
        double[] chances = getRarityChances(playerLevel);

        // The three candidates slide up one rank per level band, so highIndex always equals the
        // last index of the list getAvailableRarities returns for the same level, and each get()
        // stays in range.
        int lowIndex, midIndex, highIndex;
        if (playerLevel < 25) {
            lowIndex = 0;  // common
            midIndex = 1;  // uncommon
            highIndex = 2; // rare
        } else if (playerLevel < 60) {
            lowIndex = 1;  // uncommon
            midIndex = 2;  // rare
            highIndex = 3; // epic
        } else if (playerLevel < 95) {
            lowIndex = 2;  // rare
            midIndex = 3;  // epic
            highIndex = 4; // legendary
        } else if (playerLevel < 130) {
            lowIndex = 3;  // epic
            midIndex = 4;  // legendary
            highIndex = 5; // mythic
        } else if (playerLevel < 165) {
            lowIndex = 4;  // legendary
            midIndex = 5;  // mythic
            highIndex = 6; // divine
        } else if (playerLevel < 185) {
            lowIndex = 5;  // mythic
            midIndex = 6;  // divine
            highIndex = 7; // exotic
        } else if (playerLevel < 200) {
            lowIndex = 6;  // divine
            midIndex = 7;  // exotic
            highIndex = 8; // celestial
        } else {
            lowIndex = 7;  // exotic
            midIndex = 8;  // celestial
            highIndex = 9; // infernal
        }

        RarityData low = available.get(lowIndex);
        RarityData mid = available.get(midIndex);
        RarityData high = available.get(highIndex);

        // roll lies in [0, 1). Example at level 40: below 0.50 gives uncommon, 0.50 up to 0.95
        // gives rare, and 0.95 or above gives epic.
        double roll = ThreadLocalRandom.current().nextDouble();
        if (roll < chances[0]) return low;
        else if (roll < chances[0] + chances[1]) return mid;
        else return high;
    }

    public static int getRarityColor(String rarityKey) {
        for (RarityData rd : RARITIES) {
            if (rd.rarityKey.equals(rarityKey)) {
                return rd.colorHex;
            }
        }
        // Unknown keys fall back to a grey that matches no rarity's colour.
        return 0xAAAAAA;
    }

    @Nullable
    public static RarityData getRarityData(String rarityKey) {
        for (RarityData rd : RARITIES) {
            if (rd.rarityKey.equals(rarityKey)) {
                return rd;
            }
        }
        // Unknown keys give null, which getTierBonusPct turns into a zero bonus.
        return null;
    }

    public static int getRarityIndex(String rarityKey) {
        for (int i = 0; i < RARITIES.size(); i++) {
            if (RARITIES.get(i).rarityKey.equals(rarityKey)) return i;
        }
        // An unknown key returns 0, the same as common, so callers cannot tell the two apart from
        // this result.
        return 0;
    }

    public static double getTierBonusPct(String rarityKey, int tier) {
        RarityData rd = getRarityData(rarityKey);
        if (rd == null) return 0.0;
        // tier is clamped to 1..MAX_TIER, so tier 0 or below still counts as tier 1. Example: rare
        // at tier 5 gives 1.30 × 5/10 = 0.65; at tier 0 it gives 0.13.
        tier = Math.max(1, Math.min(MAX_TIER, tier));
        double factor = (double) tier / MAX_TIER;
        return rd.bonusPct * factor;
    }


    /**
     * Highest tier; getTierBonusPct and getTierPierce scale linearly up to it.
     */
    public static final int MAX_TIER = 10;

    // ====== Sistema base de pierce ======
    public static double getMonsterArmorAtLevel(int level) {
        // Armour grows by 41 per level from a base of 4; level 20 gives 824.
        return 4.0 + 41.0 * level;
    }

    /**
     * Unknown keys map to level 1, like the three starting rarities.
     */
    public static int getUnlockLevelForRarity(String rarityKey) {
        return switch (rarityKey) {
            case "rarity.levelingrank.common"    -> 1;
            case "rarity.levelingrank.uncommon" -> 1;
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

    public static int getPierceReferenceLevel(String rarityKey) {
        // Common, uncommon and rare get their own reference levels; every other rarity uses its
        // unlock level, so epic refers to level 30.
        return switch (rarityKey) {
            case "rarity.levelingrank.common"    -> 1;
            case "rarity.levelingrank.uncommon" -> 10;
            case "rarity.levelingrank.rare"      -> 20;
            default -> getUnlockLevelForRarity(rarityKey);
        };
    }

    /**
     * Example: rare refers to level 20, so its maximum pierce is 824.
     */
    public static double getMaxPierceForRarity(String rarityKey) {
        int refLevel = getPierceReferenceLevel(rarityKey);
        return getMonsterArmorAtLevel(refLevel);
    }

    public static double getTier0Pierce(String rarityKey) {
        double maxPierce = getMaxPierceForRarity(rarityKey);
        // Matches the tier 0 branch of getTierPierce.
        return maxPierce * 0.50;
    }

    public static double getTierPierce(String rarityKey, int tier) {
        double maxPierce = getMaxPierceForRarity(rarityKey);
        // Tier 0 or below gives 50% of the maximum, and tiers above MAX_TIER are capped; each tier
        // adds 7%, reaching 120% at tier 10. Example: rare at tier 5 gives 824 × (0.50 + 0.70 × 5
        // / 10) = 700.4.
        if (tier <= 0) return maxPierce * 0.50;
        int t = Math.min(MAX_TIER, tier);
        double base = 0.50;
        double range = 0.70;
        return maxPierce * (base + range * t / MAX_TIER);
    }
}
