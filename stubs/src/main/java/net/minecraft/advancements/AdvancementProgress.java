// Stand-in for Minecraft 1.20.1 (net.minecraft.advancements.AdvancementProgress): not the game's code.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final String[][] requirements;
    private final Set<String> obtained = new HashSet<>();

    public AdvancementProgress(String[][] requirements) { this.requirements = requirements; }

    /** isDone: every requirement has one obtained criterion. */
    public boolean m_8193_() {
        return requirements.length > 0 && Arrays.stream(requirements).allMatch(r -> Arrays.stream(r).anyMatch(obtained::contains));
    }

    /** getRemainingCriteria: the criteria not yet obtained (a copy). */
    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>();
        for (String[] r : requirements) for (String c : r) if (!obtained.contains(c) && !remaining.contains(c)) remaining.add(c);
        return remaining;
    }

    public boolean grantProgress(String criterion) {
        return Arrays.stream(requirements).anyMatch(r -> Arrays.asList(r).contains(criterion)) && obtained.add(criterion);
    }
}
