/*
 * Holds the mod's key mapping category and the challenge overview key mapping.
 */
package com.talvevio.levelingrank.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.common.util.Lazy;

public class ModKeyBindings {
    private ModKeyBindings() {
    }

    /**
     * Translation key used as the mapping's category; the mapping itself is built only on the
     * first get(), which KeyBindingRegistrar triggers.
     */
    public static final String CATEGORY = "key.categories.levelingrank";

    // Default key: X (GLFW key code 88)
    public static final Lazy<KeyMapping> OPEN_CHALLENGE_OVERVIEW = Lazy.of(() -> new KeyMapping(
            "key.levelingrank.open_challenge_overview",
            InputConstants.Type.KEYSYM,
            88,
            CATEGORY
    ));
}
