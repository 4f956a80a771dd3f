package com.talvevio.levelingrank.ldifficulty;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Enum holding all difficulty levels for mobs.
 */
public enum Difficulty {
    /**
     * Ids run 0 to 16. Names must stay lowercase because byName lowercases its input before the
     * exact comparison.
     */
    NORMAL(0, "normal", ChatFormatting.GRAY, 0x808080),
    HARD(1, "hard", ChatFormatting.GREEN, 0x55AA55),
    EXPERT(2, "expert", ChatFormatting.BLUE, 0x5555FF),
    NIGHTMARE(3, "nightmare", ChatFormatting.RED, 0xFF5555),
    NIGHTMARE_1(4, "nightmare1", ChatFormatting.DARK_RED, 0xAA0000),
    /**
     * NIGHTMARE_1 to NIGHTMARE_13 share one chat color and one hex color, so only the name tells
     * them apart.
     */
    NIGHTMARE_2(5, "nightmare2", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_3(6, "nightmare3", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_4(7, "nightmare4", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_5(8, "nightmare5", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_6(9, "nightmare6", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_7(10, "nightmare7", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_8(11, "nightmare8", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_9(12, "nightmare9", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_10(13, "nightmare10", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_11(14, "nightmare11", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_12(15, "nightmare12", ChatFormatting.DARK_RED, 0xAA0000),
    NIGHTMARE_13(16, "nightmare13", ChatFormatting.DARK_RED, 0xAA0000);

    private final int id;
    private final String name;
    private final ChatFormatting color;
    private final int hexColor;

    Difficulty(int id, String name, ChatFormatting color, int hexColor) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.hexColor = hexColor;
    }

    /**
     * @return The numeric ID of the difficulty (0-16)
     */
    public int getId() {
        return id;
    }

    /**
     * @return The internal name string (lowercase)
     */
    public String getName() {
        return name;
    }

    /**
     * The key is built from the name, so renaming an entry changes both its lang key and its
     * byName lookup.
     */
    public String getTranslationKey() {
        return "difficulty.levelingrank." + name;
    }

    /**
     * @return The ChatFormatting color for this difficulty
     */
    public ChatFormatting getColor() {
        return color;
    }

    /**
     * @return The hex color value for this difficulty
     */
    public int getHexColor() {
        return hexColor;
    }

    /**
     * Gets the colored component name for this difficulty.
     */
    public MutableComponent getColoredName() {
        return Component.m_237115_(getTranslationKey()).m_130940_(color);
    }

    /**
     * Finds the difficulty by its numeric ID.
     * @param id The numeric ID (0-16)
     * @return The matching difficulty, or NORMAL if not found
     */
    public static Difficulty byId(int id) {
        // An unknown id, including any negative id or one above 16, falls back to NORMAL rather
        // than null.
        for (Difficulty diff : values()) {
            if (diff.id == id) {
                return diff;
            }
        }
        return NORMAL;
    }

    /**
     * Finds the difficulty by its name string.
     * @param name The name string (case-insensitive)
     * @return The matching difficulty, or null if not found
     */
    public static Difficulty byName(String name) {
        // Unlike byId, this returns null for a null or unknown name, so callers must check the
        // result.
        if (name == null) return null;
        String lowerName = name.toLowerCase();
        for (Difficulty diff : values()) {
            if (diff.name.equals(lowerName)) {
                return diff;
            }
        }
        return null;
    }
}
