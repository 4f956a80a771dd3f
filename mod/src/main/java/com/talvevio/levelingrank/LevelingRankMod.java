/*
 * Boots the mod: the constructor registers three COMMON config files, hands the deferred
 * registries and capability setup to the mod event bus, sets up networking, wires game-wide
 * handlers to the Forge bus and loads quests from JSON. The nested PlayerEventHandlers class
 * carries level and quest data from the dead player entity to its replacement. It also sends level
 * data to the player and to others on login, respawn and dimension change. ClientModEvents is
 * subscribed only on the client and binds the quest overlay, menu screens and block entity
 * renderers to types registered by the constructor.
 */
package com.talvevio.levelingrank;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.capability.PlayerQuestProvider;
import com.talvevio.levelingrank.client.quest.DailyQuestOverlay;
import com.talvevio.levelingrank.client.render.PowerEnchantBER;
import com.talvevio.levelingrank.client.render.RarityInfusionBER;
import com.talvevio.levelingrank.client.screentables.PowerEnchantScreen;
import com.talvevio.levelingrank.client.screentables.RarityDeconstructorScreen;
import com.talvevio.levelingrank.client.screentables.RarityInfusionScreen;
import com.talvevio.levelingrank.command.DifficultyCommand;
import com.talvevio.levelingrank.config.ChallengeEventConfig;
import com.talvevio.levelingrank.config.DifficultyManagerConfig;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.configurationstation.client.screen.ConfigurationStationScreen;
import com.talvevio.levelingrank.entityconfigitem.client.screen.EntityConfigItemScreen;
import com.talvevio.levelingrank.events.DifficultyEvents;
import com.talvevio.levelingrank.handler.DailyQuestHandler;
import com.talvevio.levelingrank.handler.DimensionRestrictionHandler;
import com.talvevio.levelingrank.handler.MobLevelHandler;
import com.talvevio.levelingrank.items.ModBlockEntities;
import com.talvevio.levelingrank.items.ModBlocks;
import com.talvevio.levelingrank.items.ModItems;
import com.talvevio.levelingrank.menu.ModMenus;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.sound.ModSounds;
import com.talvevio.levelingrank.util.JsonQuestUtil;
import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The MODID value passed here must match the "levelingrank" strings used by the event subscribers
 * and registries elsewhere.
 */
@Mod(LevelingRankMod.MODID)
public class LevelingRankMod {
    public static final String MODID = "levelingrank";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Constructor del mod: registra elementos y eventos iniciales
    public LevelingRankMod() {
        // ModLoadingContext.get() returns the context of the mod currently being constructed, so
        // this lookup only works inside the constructor.
        var config = ModLoadingContext.get();
        // All three configs are COMMON and each gets its own file path under
        // talvevio/levelingrank, so the paths must stay distinct.
        config.registerConfig(ModConfig.Type.COMMON, LevelingRankConfig.CONFIG, "talvevio/levelingrank/LevelingRankConfig.toml");
        config.registerConfig(ModConfig.Type.COMMON, ChallengeEventConfig.CONFIG, "talvevio/levelingrank/ChallengeEventConfig.toml");
        config.registerConfig(ModConfig.Type.COMMON, DifficultyManagerConfig.CONFIG, "talvevio/levelingrank/DifficultyManager.toml");

        // The mod bus carries lifecycle and registration events for this mod only, while the Forge
        // bus carries in-game events; deferred registers must go on the mod bus or their entries
        // are never created.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        // Registro de elementos usados por el mod
        ModAttributes.ATTRIBUTES.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);

        // ¡CRUCIAL! Registrar menús
        ModMenus.MENUS.register(modBus);

        ModSounds.SOUND_EVENTS.register(modBus);
        ModNetworkHandler.register();
        LevelDifficultyCapabilities.register(modBus);

        // A second set of registry holders from the registry package is attached to the same bus,
        // so entry names must stay unique across both sets within each registry type.
        com.talvevio.levelingrank.registry.ModBlocks.register(modBus);
        com.talvevio.levelingrank.registry.ModItems.register(modBus);
        com.talvevio.levelingrank.registry.ModMenus.register(modBus);
        com.talvevio.levelingrank.registry.ModBlockEntities.register(modBus);
        com.talvevio.levelingrank.registry.ModCreativeTabs.register(modBus);

        // Registering a class rather than an instance subscribes only its static handler methods,
        // and on the mod bus they receive lifecycle events, not in-game ones.
        modBus.register(MobLevelHandler.class);

        // Same class-based registration, but on the Forge bus, so these static handlers see world
        // and player events.
        forgeBus.register(DifficultyEvents.class);
        forgeBus.register(DimensionRestrictionHandler.class);
        // RegisterCommandsEvent fires each time the server builds its command dispatcher, so the
        // difficulty command is added again on every such build.
        forgeBus.addListener(this::onRegisterCommands);

        // Registrar quests desde JSON al momento de carga del mod
        JsonQuestUtil.reloadQuests();

        // Registrar el handler principal para eventos globales del juego
        MinecraftForge.EVENT_BUS.register(DailyQuestHandler.class);

        // The COMMON config is loaded only after construction, so the debug flag is read then.
        modBus.addListener((ModConfigEvent.Loading event) -> {
            // Loading fires once per config spec, and the identity check on the spec keeps the
            // other two configs' events from reaching the debug flag lookup.
            if (event.getConfig().getSpec() == LevelingRankConfig.CONFIG && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                // These debug lines go to standard output, not to LOGGER.
                System.out.println("[LevelingRank] Â¡Constructor ejecutado!");
                System.out.println("[DQ-DEBUG] DailyQuestHandler registrado en EVENT_BUS");
            }
        });
    }

    /**
     * Hands the server's dispatcher to DifficultyCommand, which adds its command tree to it.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        DifficultyCommand.register(event.getDispatcher());
    }

    // Handlers para eventos de jugador: clonación y sincronización de datos
    @Mod.EventBusSubscriber(modid = MODID)
    public static class PlayerEventHandlers {

        // Clonar datos de nivel y misiones al reaparecer
        @SubscribeEvent
        public static void clonePlayer(PlayerEvent.Clone event) {
            // Solo en el servidor
            if (event.getEntity().m_9236_().m_5776_()) return;
            // The dead entity's capabilities are already invalidated at this point, so they are
            // revived to be read and invalidated again after the copy.
            event.getOriginal().reviveCaps();
            event.getOriginal().getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(oldData -> {
                // Level data is copied by serialising the whole capability to a tag and
                // deserialising it into the new entity's instance; if either side lacks the
                // capability, nothing is copied and the new player keeps default values.
                CompoundTag tag = oldData.serializeNBT();
                event.getEntity().getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(newData -> {
                    newData.deserializeNBT(tag);
                });
            });
            event.getOriginal().getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(oldData -> {
                // Quest data uses its own save and load pair with a fresh tag, following the same
                // old-to-new pattern.
                CompoundTag tag = new CompoundTag();
                oldData.saveToNBT(tag);
                event.getEntity().getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(newData -> {
                    newData.loadFromNBT(tag);
                });
            });
            // Releases the old entity's capability handles again once both copies are done.
            event.getOriginal().invalidateCaps();
        }

        // Sincronizar datos de nivel al jugador al reaparecer
        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            // Only server-side players are handled; the event on a client player does nothing.
            if (event.getEntity() instanceof ServerPlayer sp) {
                sp.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                    // The new player entity has none of the old one's attribute modifiers.
                    if (data instanceof com.talvevio.levelingrank.capability.LevelData levelData) levelData.applyLevelArmorScore(sp);
                    // The respawned player first receives its own full level data, then the other
                    // clients receive just its level number.
                    ModNetworkHandler.syncLevelData(sp, data);
                    ModNetworkHandler.syncPlayerLevelToOthers(sp, data.getLevel());
                });
            }
        }

        // Sincronizar datos al cambiar de dimensión
        @SubscribeEvent
        public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            // A dimension change triggers the same two sends as a respawn, but the armor score is
            // not reapplied here.
            if (event.getEntity() instanceof ServerPlayer sp) {
                sp.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                    ModNetworkHandler.syncLevelData(sp, data);
                    ModNetworkHandler.syncPlayerLevelToOthers(sp, data.getLevel());
                });
            }
        }

        // Sincronizar datos al jugador que entra al juego y los de los demás jugadores
        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                serverPlayer.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                    // At attach time the player still had Entity's random UUID; the profile one is known now.
                    if (data instanceof com.talvevio.levelingrank.capability.LevelData levelData) levelData.setOwnerUUID(serverPlayer.m_20148_());
                    // The owner UUID is set before the data is sent, so both sends run on data
                    // that already holds the profile UUID.
                    ModNetworkHandler.syncLevelData(serverPlayer, data);
                    ModNetworkHandler.syncPlayerLevelToOthers(serverPlayer, data.getLevel());
                });
                // También sincroniza los datos de los demás jugadores conectados
                for (ServerPlayer otherPlayer : serverPlayer.f_8924_.m_6846_().m_11314_()) {
                    // The joining player is skipped because its own data was already sent above;
                    // every other online player's data goes through LevelDataProvider.syncToClient
                    // with that player.
                    if (otherPlayer != serverPlayer) {
                        otherPlayer.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(otherData -> {
                            LevelDataProvider.syncToClient(otherPlayer, otherData);
                        });
                    }
                }
            }
        }
    }

    // Handlers para eventos de mod/cliente: registrar pantallas, overlays GUI y renderers
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        // Registra el overlay de misiones diarias en la pantalla del jugador
        @SubscribeEvent
        public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
            // The overlay is registered under the id "daily_quest" and drawn above the other
            // overlays.
            event.registerAboveAll("daily_quest", new DailyQuestOverlay());
        }

        // Registra las pantallas de los menús del mod
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Client setup runs in parallel across mods, so the screen bindings are queued to run
            // on the main thread.
            event.enqueueWork(() -> {
                // Each menu type is bound to a factory that builds its screen from the menu,
                // player inventory and title; a menu type with no binding here opens no screen on
                // the client.
                MenuScreens.m_96206_(ModMenus.RARITY_DECONSTRUCTOR_MENU.get(), (menu, inventory, title) ->
                        new RarityDeconstructorScreen(menu, inventory, title));
                MenuScreens.m_96206_(ModMenus.POWER_ENCHANT_TABLE_MENU.get(), (menu, inventory, title) ->
                        new PowerEnchantScreen(menu, inventory, title));
                MenuScreens.m_96206_(ModMenus.RARITY_INFUSION_MENU.get(), (menu, inventory, title) ->
                        new RarityInfusionScreen(menu, inventory, title));
                // These two menu types come from the registry package's ModMenus, unlike the three
                // above from the menu package, and their screen constructors fit the factory
                // signature directly.
                MenuScreens.m_96206_(com.talvevio.levelingrank.registry.ModMenus.CONFIGURATION_STATION.get(), ConfigurationStationScreen::new);
                MenuScreens.m_96206_(com.talvevio.levelingrank.registry.ModMenus.ENTITY_CONFIG_ITEM.get(), EntityConfigItemScreen::new);
            });
        }

        // Registra las BERs (Block Entity Renderers)
        @SubscribeEvent
        public static void registerBER(EntityRenderersEvent.RegisterRenderers event) {
            // Each block entity type gets a renderer built from the context Forge passes in; the
            // types are read through get(), which works because registries are filled before
            // renderers are registered.
            event.registerBlockEntityRenderer(ModBlockEntities.POWER_ENCHANT_TABLE_BE.get(), PowerEnchantBER::new);
            event.registerBlockEntityRenderer(ModBlockEntities.RARITY_INFUSION_BE.get(), RarityInfusionBER::new);
        }
    }
}
