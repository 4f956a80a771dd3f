/*
 * Registers the difficulty capability and attaches it to server players only, filling it from a
 * per-world store keyed by player UUID. Attach loads the stored tag. Login queues a next-tick task
 * that repairs the mission and syncs the client. Periodic ticks, logout and death write the tag
 * back, and clone copies the old player's data into the new one and saves it at once. Every read
 * and write goes through the DifficultyWorldData of one level fetched from the player's server, so
 * a player has a single record whatever dimension they are in.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.LevelingRankMod;
import com.talvevio.levelingrank.data.DifficultyWorldData;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncDifficultyDataS2C;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LevelDifficultyCapabilities {

    /**
     * Resolved from the token's generic type; Forge fills the handle once the interface is
     * registered through onRegisterCapabilities.
     */
    public static final Capability<ILevelDifficultyData> DIFFICULTY_CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    public static void register(IEventBus modBus) {
        modBus.addListener(LevelDifficultyCapabilities::onRegisterCapabilities);
        MinecraftForge.EVENT_BUS.register(LevelDifficultyCapabilities.class);
    }

    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ILevelDifficultyData.class);
    }

    /**
     * Returns null when the player or its f_8924_ is null, and every caller then skips loading or
     * saving. Otherwise it always returns the same level, regardless of the dimension the player
     * is in.
     */
    private static ServerLevel getMainDataLevel(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return null;
        return player.f_8924_.m_129880_(Level.f_46428_); // mainDataLevel yok, overworld kullan
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only server players receive the provider, so on the client getCapability finds nothing
        // and ifPresent callbacks do not run.
        if (!(event.getObject() instanceof ServerPlayer player)) return;

        LevelDifficultyProvider provider = new LevelDifficultyProvider();

        // With no data level the provider is still attached, holding its default state.
        ServerLevel dataLevel = getMainDataLevel(player);
        if (dataLevel != null) {
            CompoundTag savedData = DifficultyWorldData.get(dataLevel).loadPlayer(player.m_20148_());
            LevelingRankMod.LOGGER.info("Loading data for player {}: empty: {}",
                    player.m_7755_().getString(), savedData.m_128456_());

            // When m_128456_ reports true, nothing is deserialized and the provider keeps its
            // defaults.
            if (!savedData.m_128456_()) {
                provider.deserializeNBT(savedData);
            } else {
                LevelingRankMod.LOGGER.info("No saved data for player {}, will use defaults",
                        player.m_7755_().getString());
            }
        }

        // Registered under levelingrank:difficulty_data.
        event.addCapability(new ResourceLocation("levelingrank", "difficulty_data"), provider);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Bir sonraki tick'te capability'yi al ve senkronize et
        player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 1, () -> {
            // If the capability is absent, for example because it was never attached, nothing is
            // sent or logged.
            player.getCapability(DIFFICULTY_CAPABILITY).ifPresent(data -> {
                if (data instanceof LevelDifficultyData levelData) levelData.ensureValidMission();
                ModNetworkHandler.sendToPlayer(new SyncDifficultyDataS2C(
                        data.getCurrentXPoints(),
                        data.getCurrentDifficulty(),
                        data.getCurrentDifficulty(),
                        data.getActiveRequiredEntityId(),
                        data.getActiveKillCount()
                ), player);

                LevelingRankMod.LOGGER.info("Synced mission data to {}: mission={}, kills={}",
                        player.m_7755_().getString(),
                        data.getActiveRequiredEntityId(),
                        data.getActiveKillCount());
            });
        }));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filters to the server side and to the END phase, so each player is handled once per
        // tick.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 100 != 0) return; // sadece her 100 tickte bir
        // Each save writes the whole serialized tag for the player's UUID, replacing the previous
        // one.
        savePlayerData(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        savePlayerData(player);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so only server players are saved. Saving
        // here stores the state as it was at death, before the clone event copies it.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        savePlayerData(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // Forge invalidates the original player's capabilities once it is removed, so they are
        // revived for the copy. The finally block invalidates them again even if the copy throws.
        oldPlayer.reviveCaps();
        try {
            oldPlayer.getCapability(DIFFICULTY_CAPABILITY).ifPresent(oldData -> {
                newPlayer.getCapability(DIFFICULTY_CAPABILITY).ifPresent(newData -> {
                    // Copies the full state through an NBT round trip. For LevelDifficultyData,
                    // deserializeNBT already runs ensureValidMission, and the explicit call that
                    // follows repeats that check.
                    newData.deserializeNBT(oldData.serializeNBT());
                    // Mission'ı düzelt
                    if (newData instanceof LevelDifficultyData levelData) {
                        levelData.ensureValidMission();
                    }
                    // Yeni oyuncu için kaydet
                    if (newPlayer instanceof ServerPlayer serverPlayer) {
                        ServerLevel dataLevel = getMainDataLevel(serverPlayer);
                        if (dataLevel != null) {
                            DifficultyWorldData.get(dataLevel)
                                    .savePlayer(serverPlayer.m_20148_(), newData.serializeNBT());
                        }
                    }
                });
            });
        } finally {
            oldPlayer.invalidateCaps();
        }
    }

    /**
     * Does nothing when there is no data level or the player has no capability. Otherwise it
     * overwrites the stored tag for the player's UUID.
     */
    private static void savePlayerData(ServerPlayer player) {
        ServerLevel dataLevel = getMainDataLevel(player);
        if (dataLevel == null) return;

        player.getCapability(DIFFICULTY_CAPABILITY).ifPresent(data -> {
            DifficultyWorldData.get(dataLevel)
                    .savePlayer(player.m_20148_(), data.serializeNBT());
        });
    }
}
