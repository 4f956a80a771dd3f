// Stand-in for Minecraft 1.20.1 (net.minecraft.server.PlayerAdvancements): not the game's code.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

import java.util.HashMap;
import java.util.Map;

/** One player's advancement progress, kept for the run. */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.getRequirements()));
    }

    /** award: grants one criterion; true if it was newly granted. */
    public boolean m_135988_(Advancement advancement, String criterion) { return m_135996_(advancement).grantProgress(criterion); }
}
