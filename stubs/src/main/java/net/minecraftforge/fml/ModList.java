// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.ModList): not Forge's code.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Stand-in: the ids of the loaded mods (the start adds its own). */
    public final Set<String> standInLoaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return standInLoaded.contains(modId);
    }
}
