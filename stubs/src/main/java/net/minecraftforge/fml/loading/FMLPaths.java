// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.loading.FMLPaths): not Forge's code.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("run");

    public Path get() {
        return gameDir.resolve("config");
    }

    /** Stand-in: the start (or a test) sets the game folder; the config folder is its config/. */
    public static void standInSetGameDir(Path dir) {
        gameDir = dir;
    }
}
