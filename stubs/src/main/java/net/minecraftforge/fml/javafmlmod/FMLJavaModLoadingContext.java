// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext): not Forge's code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        // One bus is shared by every mod here, unlike Forge's bus for each mod.
        return ModLoadingContext.get().standInModBus;
    }
}
