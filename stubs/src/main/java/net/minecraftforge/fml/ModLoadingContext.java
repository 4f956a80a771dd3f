// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.ModLoadingContext): not Forge's code.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

public class ModLoadingContext {
    private static ModLoadingContext current;
    /** Stand-in: the mod's bus and the configs it registered, in order. */
    public final IEventBus standInModBus;
    public final List<ModConfig> standInConfigs = new ArrayList<>();
    private final String modId;

    private ModLoadingContext(String modId, IEventBus modBus) {
        this.modId = modId;
        this.standInModBus = modBus;
    }

    /** Stand-in: binds the context of the mod being loaded (one mod per run). */
    public static ModLoadingContext standInBind(String modId, IEventBus modBus) {
        return current = new ModLoadingContext(modId, modBus);
    }

    public static ModLoadingContext get() {
        return current;
    }

    public String getActiveNamespace() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        standInConfigs.add(new ModConfig(type, spec, fileName));
    }
}
