package com.talvevio.levelingrank;

import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.command.DifficultyCommand;
import com.talvevio.levelingrank.config.ChallengeEventConfig;
import com.talvevio.levelingrank.config.DifficultyManagerConfig;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.events.DifficultyEvents;
import com.talvevio.levelingrank.handler.DimensionRestrictionHandler;
import com.talvevio.levelingrank.handler.MobLevelHandler;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.registry.ModBlockEntities;
import com.talvevio.levelingrank.registry.ModBlocks;
import com.talvevio.levelingrank.registry.ModCreativeTabs;
import com.talvevio.levelingrank.registry.ModItems;
import com.talvevio.levelingrank.registry.ModMenus;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Must equal the mod id declared in the mod's metadata, because Forge matches this annotation
 * value against it.
 */
@Mod(LevelingRankMod.MODID)
public class LevelingRankMod {
    public static final String MODID = "levelingrank";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LevelingRankMod() {
        var config = ModLoadingContext.get();
        // All three configs are COMMON and each gets its own file path under
        // talvevio/levelingrank, so the paths must stay distinct.
        config.registerConfig(ModConfig.Type.COMMON, LevelingRankConfig.CONFIG, "talvevio/levelingrank/LevelingRankConfig.toml");
        config.registerConfig(ModConfig.Type.COMMON, ChallengeEventConfig.CONFIG, "talvevio/levelingrank/ChallengeEventConfig.toml");
        config.registerConfig(ModConfig.Type.COMMON, DifficultyManagerConfig.CONFIG, "talvevio/levelingrank/DifficultyManager.toml");

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        ModNetworkHandler.register();
        LevelDifficultyCapabilities.register(modBus);

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModMenus.register(modBus);
        ModBlockEntities.register(modBus);
        ModCreativeTabs.register(modBus);

        // Registering a Class hooks only its static @SubscribeEvent methods, so MobLevelHandler's
        // handlers must be static and take mod-bus events.
        modBus.register(MobLevelHandler.class);

        // Only static @SubscribeEvent methods of these classes are hooked to the Forge bus.
        forgeBus.register(DifficultyEvents.class);
        forgeBus.register(DimensionRestrictionHandler.class);
        // RegisterCommandsEvent fires each time the command dispatcher is rebuilt, so commands are
        // re-registered on every rebuild.
        forgeBus.addListener(this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        DifficultyCommand.register(event.getDispatcher());
    }
}
