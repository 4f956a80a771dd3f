package com.talvevio.levelingrank.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

public class ArmorRarityUtil {
    public static final int MAX_TIER = 10;

    public static class RarityData {
        public final String rarityKey;
        public final double armorScale;
        public final int colorHex;

        public RarityData(String rarityKey, double armorScale, int colorHex) {
            this.rarityKey = rarityKey;
            this.armorScale = armorScale;
            this.colorHex = colorHex;
        }
    }

    /**
     * List order matters: getRarityIndex, the getAvailableRarities sublists and the index bands in
     * generateRarity all rely on these positions.
     */
    public static final List<RarityData> RARITIES = List.of(
            new RarityData("rarity.levelingrank.common",       1.0,  0xB0B0B0), // gris
            new RarityData("rarity.levelingrank.uncommon",     1.5,  0x4EFF4E), // verde
            new RarityData("rarity.levelingrank.rare",         2.0,  0x3C7BFF), // azul intenso
            new RarityData("rarity.levelingrank.epic",         2.5,  0xD24EFF), // morado
            new RarityData("rarity.levelingrank.legendary",    3.0,  0xFFD700), // dorado
            new RarityData("rarity.levelingrank.mythic",       3.5,  0xFF5A5A), // rojo claro
            new RarityData("rarity.levelingrank.divine",       4.0,  0x511E7F), // morado oscuro
            new RarityData("rarity.levelingrank.exotic",       4.5,  0x1E7F1E), // verde oscuro
            new RarityData("rarity.levelingrank.celestial",    5.0,  0x64DCFF), // celeste
            new RarityData("rarity.levelingrank.infernal",     5.5,  0x8C1414)  // rojo oscuro abismal
    );

    public static int getRarityIndex(String rarityKey) {
        for (int i = 0; i < RARITIES.size(); i++) {
            if (RARITIES.get(i).rarityKey.equals(rarityKey)) return i;
        }
        // An unknown key falls back to index 0 (common) instead of failing.
        return 0;
    }

    @Nullable
    public static RarityData getRarityData(String rarityKey) {
        for (RarityData d : RARITIES) {
            if (d.rarityKey.equals(rarityKey)) return d;
        }
        return null;
    }

    public static int getRarityColor(String rarityKey) {
        RarityData d = getRarityData(rarityKey);
        // An unknown key gets a neutral grey instead of null.
        return d != null ? d.colorHex : 0xAAAAAA;
    }

    /**
     * These bands must stay in step with generateRarity. Each list has to be long enough for that
     * band's highIndex: below 25 the list holds 3 entries and highIndex is 2.
     */
    public static List<RarityData> getAvailableRarities(int seedLevel) {
        if (seedLevel < 25) return RARITIES.subList(0, 3);    // common     → rare
        if (seedLevel < 60) return RARITIES.subList(0, 4);    // common     → epic
        if (seedLevel < 95) return RARITIES.subList(0, 5);    // common     → legendary
        if (seedLevel < 130) return RARITIES.subList(0, 6);   // common     → mythic
        if (seedLevel < 165) return RARITIES.subList(0, 7);   // common     → divine
        if (seedLevel < 185) return RARITIES.subList(0, 8);   // common     → exotic
        if (seedLevel < 200) return RARITIES.subList(0, 9);   // common     → celestial
        return RARITIES;                                      // common     → infernal
    }

    public static double[] getRarityChances(int playerLevel) {
        if (playerLevel < 25) {
            // The values are the chances for low, mid and high. High gets whatever the first two
            // leave, which is 5% in both branches.
            return new double[]{0.70, 0.25, 0.05};
        } else {
            return new double[]{0.50, 0.45, 0.05};
        }
    }

    /**
     * One roll picks one of three adjacent rarities. At level 70 the band is rare/epic/legendary:
     * a roll of 0.30 gives rare, 0.80 gives epic, 0.97 gives legendary.
     */
    public static RarityData generateRarity(int playerLevel) {
        List<RarityData> available = getAvailableRarities(playerLevel);
        double[] chances = getRarityChances(playerLevel);

        int lowIndex, midIndex, highIndex;

        if (playerLevel < 25) {
            lowIndex = 0; midIndex = 1; highIndex = 2; // common, uncommon, rare
        } else if (playerLevel < 60) {
            lowIndex = 1; midIndex = 2; highIndex = 3; // uncommon, rare, epic
        } else if (playerLevel < 95) {
            lowIndex = 2; midIndex = 3; highIndex = 4; // rare, epic, legendary
        } else if (playerLevel < 130) {
            lowIndex = 3; midIndex = 4; highIndex = 5; // epic, legendary, mythic
        } else if (playerLevel < 165) {
            lowIndex = 4; midIndex = 5; highIndex = 6; // legendary, mythic, divine
        } else if (playerLevel < 185) {
            lowIndex = 5; midIndex = 6; highIndex = 7; // mythic, divine, exotic
        } else if (playerLevel < 200) {
            lowIndex = 6; midIndex = 7; highIndex = 8; // divine, exotic, celestial
        } else {
            lowIndex = 7; midIndex = 8; highIndex = 9; // exotic, celestial, infernal
        }

        RarityData low = available.get(lowIndex);
        RarityData mid = available.get(midIndex);
        RarityData high = available.get(highIndex);

        double roll = ThreadLocalRandom.current().nextDouble();
        if (roll < chances[0]) return low;
        if (roll < chances[0] + chances[1]) return mid;
        return high;
    }

    // Armadura de referencia del jugador: lineal, 37 por nivel.
    public static double getPlayerArmorAtLevel(int level) {
        // For example, level 50 gives 1850.
        return 37.0 * level;
    }



    // === Reference level for armor scaling === //
    public static int getUnlockLevelForRarity(String rarityKey) {
        switch (rarityKey) {
            case "rarity.levelingrank.common":       return 1;
            case "rarity.levelingrank.uncommon":     return 1;
            case "rarity.levelingrank.rare":         return 1;
            case "rarity.levelingrank.epic":         return 30;
            case "rarity.levelingrank.legendary":    return 50;
            case "rarity.levelingrank.mythic":       return 75;
            case "rarity.levelingrank.divine":       return 100;
            case "rarity.levelingrank.exotic":       return 130;
            case "rarity.levelingrank.celestial":    return 165;
            case "rarity.levelingrank.infernal":     return 200;
            default: return 1;
        }
    }

    // Jugador de referencia "suave" para rarezas tempranas:
    // - common: nivel 1
    // - uncommon: nivel 10
    // - rare:     nivel 20
    // - el resto: nivel donde se desbloquea
    public static int getArmorReferenceLevel(String rarityKey) {
        switch (rarityKey) {
            case "rarity.levelingrank.common":    return 1;
            case "rarity.levelingrank.uncommon":  return 10;
            case "rarity.levelingrank.rare":      return 20;
            // An unknown key ends up here and resolves to level 1, the same as common.
            default: return getUnlockLevelForRarity(rarityKey);
        }
    }


    // === Armor scaling === //

    /** Base absoluta IZO (tope técnico) para una rareza. */
    public static double getMaxArmorScoreForRarity(String rarityKey) {
        int refLevel = getArmorReferenceLevel(rarityKey);
        return getPlayerArmorAtLevel(refLevel);
    }

    /** Suelo T0: 40% del tope de la rareza. */
    public static double getTier0ArmorScore(String rarityKey) {
        return getTierArmorScore(rarityKey, 0);
    }

    /** IZO absoluta por rareza + tier (0..10) con escalado suave hasta el 100%. */
    public static double getTierArmorScore(String rarityKey, int tier) {
        // Example: legendary at T5 uses reference level 50, so 1850 × 0.7 = 1295.
        double maxScore = getMaxArmorScoreForRarity(rarityKey);

        // Clampeamos el tier a [0, MAX_TIER]
        int clampedTier = Math.max(0, Math.min(MAX_TIER, tier));

        // Curva suave: empezar al 40% y llegar al 100% en T10
        // fraction = 0.4 + 0.06 * tier  => T0=0.40, T10=1.00
        double fraction = 0.4 + 0.6 * clampedTier / MAX_TIER;

        return maxScore * fraction;
    }

    /** IZO entera lista para el item. */
    public static int getArmorScoreFor(String rarityKey, int tier) {
        double v = getTierArmorScore(rarityKey, tier);
        // Rounds half up; common at T0 is 37 × 0.4 = 14.8, which becomes 15.
        return (int) Math.round(v);
    }

}
