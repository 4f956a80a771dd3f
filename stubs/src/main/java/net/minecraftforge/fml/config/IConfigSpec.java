// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.config.IConfigSpec): not Forge's code.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Stand-in: loads the TOML file (created with defaults when missing, corrected when invalid). */
    void standInLoad(Path file);
}
