/*
 * Maps difficulty levels 0 to 16 to a fixed table of seventeen advancement ids, and passes them
 * with a shared root id to one private helper that completes an advancement's outstanding
 * criteria. grantDifficultyAdvancement handles a single newly reached level, root first and then
 * that level. checkAndGrantLoginAdvancement handles the root and then every level from 0 up to the
 * current one. Apart from the constant id table, the class keeps no state, so repeated calls just
 * repeat the lookups.
 */
package com.talvevio.levelingrank.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class DifficultyAdvancementManager {

    /**
     * Both public methods pass this root id to grantAdvancement before any level entry, so a
     * player always gets the root first.
     */
    private static final ResourceLocation ROOT_ADVANCEMENT =
            ResourceLocation.m_135820_("levelingrank:difficulty/root");

    // Indexed by difficulty level
    private static final ResourceLocation[] DIFFICULTY_ADVANCEMENTS = {
            ResourceLocation.m_135820_("levelingrank:difficulty/normal"), // 0
            ResourceLocation.m_135820_("levelingrank:difficulty/hard"), // 1
            ResourceLocation.m_135820_("levelingrank:difficulty/expert"), // 2
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare"), // 3
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_1"), // 4
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_2"), // 5
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_3"), // 6
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_4"), // 7
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_5"), // 8
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_6"), // 9
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_7"), // 10
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_8"), // 11
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_9"), // 12
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_10"), // 13
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_11"), // 14
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_12"), // 15
            ResourceLocation.m_135820_("levelingrank:difficulty/nightmare_13") // 16
    };

    /**
     * Returns with nothing changed when the id is null or the Advancement lookup yields null.
     * Otherwise it reads the player's AdvancementProgress and, only while m_8193_ reports false,
     * passes each criterion name from m_8219_ to m_135988_ together with the advancement.
     */
    private static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        if (advancementId == null) return;

        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(advancementId);

        // A null lookup result stops the call here, so an id with no matching Advancement is
        // skipped without any error.
        if (advancement == null) return;

        AdvancementProgress progress = player.m_8960_()
                .m_135996_(advancement);

        if (!progress.m_8193_()) {
            for (String criterion : progress.m_8219_()) {
                player.m_8960_().m_135988_(advancement, criterion);
            }
        }
    }

    public static void grantDifficultyAdvancement(ServerPlayer player, int newDifficultyLevel) {
        // Valid levels are 0 to 16, matching the table indices. For example, -1 or 17 returns
        // before anything is granted, including the root.
        if (newDifficultyLevel < 0 || newDifficultyLevel >= DIFFICULTY_ADVANCEMENTS.length) return;

        grantAdvancement(player, ROOT_ADVANCEMENT);
        grantAdvancement(player, DIFFICULTY_ADVANCEMENTS[newDifficultyLevel]);
    }

    public static void checkAndGrantLoginAdvancement(ServerPlayer player, int currentDifficulty) {
        grantAdvancement(player, ROOT_ADVANCEMENT);

        // A negative difficulty still gets the root, because the root grant runs above this check.
        if (currentDifficulty < 0) return;

        // Grant all advancements up to current difficulty level
        int maxLevel = Math.min(currentDifficulty, DIFFICULTY_ADVANCEMENTS.length - 1);

        // Walks every index up to maxLevel inclusive. For example, currentDifficulty 2 covers
        // normal, hard and expert. currentDifficulty 20 is capped to min(20, 16) = 16, so all
        // seventeen entries are covered and the index never leaves the array.
        for (int i = 0; i <= maxLevel; i++) {
            grantAdvancement(player, DIFFICULTY_ADVANCEMENTS[i]);
        }
    }
}
