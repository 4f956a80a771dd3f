/*
 * Forge event handlers that attach level data to entities and keep clients in sync. Players get a
 * player level provider and a quest provider, with the owner UUID set on the server so that
 * level-ups can reach them. Every other living entity gets a mob level provider under the same id.
 * After a dimension change the player's level is sent again, and when a player starts tracking an
 * entity, that entity's level is sent out.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncMobLevelS2CPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class PlayerCapabilityAttacher {

    /**
     * Players and mobs share this id, so each entity gets either the player or the mob provider
     * under it.
     */
    public static final ResourceLocation LEVEL_ID =
            new ResourceLocation("levelingrank", "level_data");

    public static final ResourceLocation QUEST_ID =
            new ResourceLocation("levelingrank", "player_quest");

    @SubscribeEvent
    public static void attachCapability(AttachCapabilitiesEvent<Entity> event) {

        Entity entity = event.getObject();

        // Player capabilities
        if (entity instanceof Player player) {

            LevelDataProvider provider = new LevelDataProvider();
            PlayerQuestProvider questProvider = new PlayerQuestProvider();

            // The owner UUID is set only for server players; client copies have none and therefore
            // skip the server side effects.
            if (player instanceof ServerPlayer serverPlayer) {
                provider.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(cap -> {
                    // The UUID is set on the provider's own LevelData before the provider is
                    // attached.
                    if (cap instanceof LevelData data) {
                        data.setOwnerUUID(serverPlayer.m_20148_());
                    }
                });
            }

            event.addCapability(LEVEL_ID, provider);
            event.addCapability(QUEST_ID, questProvider);
        }
        // Mob capabilities
        else if (entity instanceof LivingEntity) {
            // This branch comes after the Player check, so players never reach it.
            event.addCapability(LEVEL_ID, new MobLevelDataProvider());
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Returns when the entity's level is client side.
        if (event.getEntity().m_9236_().m_5776_()) return;
        event.getEntity().getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
            LevelDataProvider.syncToClient(event.getEntity(), data);
        });
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // A tracked player's level is passed to syncPlayerLevelToOthers instead of being sent only
        // to the watcher.
        if (event.getTarget() instanceof ServerPlayer trackedPlayer) {
            trackedPlayer.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                ModNetworkHandler.syncPlayerLevelToOthers(trackedPlayer, data.getLevel());
            });
        }
        // Any living entity other than a server player counts as a mob here; its level goes only
        // to the watcher, keyed by the entity id, and only if the mob exposes the level
        // capability.
        if (event.getTarget() instanceof LivingEntity mob
                && !(event.getTarget() instanceof ServerPlayer)) {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                if (watcher.m_9236_().m_5776_()) return;
                mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data ->
                        ModNetworkHandler.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> watcher),
                                new SyncMobLevelS2CPacket(mob.m_19879_(), data.getLevel())
                        )
                );
            }
        }
    }
}
