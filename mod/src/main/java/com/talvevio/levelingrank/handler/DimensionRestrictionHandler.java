/*
 * Blocks players from dimensions that are configured with a minimum difficulty or a minimum level.
 * A travel attempt below the requirement is cancelled. A join into a restricted level is cancelled
 * and the player is teleported high above the overworld respawn point or the origin. A difficulty
 * refusal queues a per-player FadeMessage, which onServerTick redraws on the action bar each tick:
 * fully opaque, then fading, then cleared. A level refusal sends a plain red action-bar message
 * instead, and only the difficulty rules skip creative and spectator players.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DimensionRestrictionHandler {

    /**
     * The same Y is used for the target block and for the teleport, so the player always lands in
     * the air at this height.
     */
    private static final int PUNISHMENT_HEIGHT = 400;

    /**
     * Translation keys; punishCheater picks one at random for each refused join.
     */
    private static final String[] FALL_MESSAGES = {
            "message.levelingrank.cheater_fall_1",
            "message.levelingrank.cheater_fall_2",
            "message.levelingrank.cheater_fall_3"
    };

    // Mapa para almacenar mensajes activos con su estado de fade
    private static final Map<UUID, FadeMessage> ACTIVE_MESSAGES = new ConcurrentHashMap<>();

    // Cooldown para evitar múltiples mensajes
    private static final long MESSAGE_COOLDOWN_MS = 5000; // 5 segundos entre mensajes

    // Duración del fade en ticks (1 segundo = 20 ticks)
    private static final int FADE_DURATION_TICKS = 20;
    // Duración total visible del mensaje en ticks (3 segundos = 60 ticks)
    private static final int MESSAGE_DURATION_TICKS = 60;

    /**
     * Per-player action-bar state: startTime in wall-clock milliseconds drives the cooldown and
     * expiry, while currentTick counts server ticks since creation and drives the fade phases.
     */
    private static class FadeMessage {
        final String text;
        final int requiredDifficulty;
        final long startTime;
        int currentTick;

        FadeMessage(String text, int requiredDifficulty) {
            this.text = text;
            this.requiredDifficulty = requiredDifficulty;
            this.startTime = System.currentTimeMillis();
            this.currentTick = 0;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Sampled once so every expiry check in this tick uses the same time.
        long currentTime = System.currentTimeMillis();

        // Procesar todos los mensajes activos con efecto fade
        ACTIVE_MESSAGES.forEach((uuid, msg) -> {
            // Offline or dead players are skipped without advancing currentTick, but their entry
            // still expires by wall-clock time below.
            ServerPlayer player = event.getServer().m_6846_().m_11259_(uuid);
            if (player == null || !player.m_6084_()) {
                return;
            }

            // Ticks 1 to 60 are fully opaque and 61 to 80 fade. After 80 the action bar is cleared
            // every tick until the entry is removed.
            msg.currentTick++;

            if (msg.currentTick <= MESSAGE_DURATION_TICKS) {
                // Fase 1: Mostrar mensaje completamente visible
                int alpha = 255; // 100% opaco
                sendFadingMessage(player, msg, alpha);

            } else if (msg.currentTick <= MESSAGE_DURATION_TICKS + FADE_DURATION_TICKS) {
                // Fase 2: Fade out gradual
                int fadeProgress = msg.currentTick - MESSAGE_DURATION_TICKS;
                // Linear fade: at fadeProgress 10, alpha is 255 - 2550/20 = 255 - 127 = 128. At 20
                // it reaches 0, which the floor below raises to 17.
                int alpha = 255 - (255 * fadeProgress / FADE_DURATION_TICKS);
                sendFadingMessage(player, msg, Math.max(alpha, 17)); // Mínimo 6% de opacidad

            } else {
                // Fase 3: Limpiar el ActionBar completamente
                player.m_5661_(Component.m_237119_(), true);
            }
        });

        // Limpiar mensajes expirados (10 segundos después del inicio)
        ACTIVE_MESSAGES.entrySet().removeIf(entry -> {
            // Entries live 10000 ms after creation. At 20 ticks per second the 80-tick display
            // ends near 4000 ms, and the remaining time is spent clearing the bar.
            long elapsed = currentTime - entry.getValue().startTime;
            return elapsed > MESSAGE_COOLDOWN_MS + 5000;
        });
    }

    private static void sendFadingMessage(ServerPlayer player, FadeMessage msg, int alpha) {
        // Obtener el objeto Difficulty
        Difficulty difficulty = Difficulty.byId(msg.requiredDifficulty);

        // Usar el nombre coloreado si existe
        Component difficultyName;
        // When the lookup is null, the raw id is shown as text so the translation argument is
        // never missing.
        if (difficulty != null) {
            difficultyName = difficulty.getColoredName();
        } else {
            difficultyName = Component.m_237113_(String.valueOf(msg.requiredDifficulty));
        }

        // Construir el mensaje con color aplicado
        int color = (alpha << 24) | 0xFF0000 | 0x5500 | 0x0055;
        // Alpha sits in the top byte and the three ORed constants give 0xFF5555, so alpha 128
        // yields 0x80FF5555.
        Component message = Component.m_237110_(msg.text, difficultyName)
                .m_130938_(style -> style.m_178520_(color));

        player.m_5661_(message, true);
    }

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();

        // Creative and spectator players travel freely; the level-based handler below has no such
        // bypass.
        if (player.f_8941_.m_9290_() == GameType.CREATIVE ||
                player.f_8941_.m_9290_() == GameType.SPECTATOR) {
            return;
        }

        ResourceLocation dimKey = event.getDimension().m_135782_();
        Map<String, Integer> restrictions = LevelingRankConfig.getDimensionAccessRestrictionMap();
        // Keys are full dimension ids in the ResourceLocation's toString form; an absent key means
        // the dimension is unrestricted.
        Integer requiredDifficulty = restrictions.get(dimKey.toString());

        if (requiredDifficulty != null) {
            int playerDifficulty = getPlayerDifficulty(player);

            // Cancelling stops the travel. The message passes through the cooldown, so repeated
            // attempts within 5000 ms show no new message.
            if (playerDifficulty < requiredDifficulty) {
                event.setCanceled(true);
                sendFadingRestrictionMessage(player, requiredDifficulty, "message.levelingrank.dimension_requirement");
            }
        }
    }

    /**
     * HIGHEST priority lets this run before listeners at lower priority see the join.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();

        // Client-side levels are ignored; the restriction applies on the server only.
        if (level.m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer)) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();

        if (player.f_8941_.m_9290_() == GameType.CREATIVE ||
                player.f_8941_.m_9290_() == GameType.SPECTATOR) {
            return;
        }

        ResourceLocation dim = level.m_46472_().m_135782_();
        Map<String, Integer> restrictions = LevelingRankConfig.getDimensionAccessRestrictionMap();
        Integer requiredDifficulty = restrictions.get(dim.toString());

        if (requiredDifficulty != null) {
            int playerDifficulty = getPlayerDifficulty(player);

            if (playerDifficulty < requiredDifficulty) {
                // The join is cancelled first, then punishCheater moves the player into the
                // overworld.
                event.setCanceled(true);

                punishCheater(player, requiredDifficulty);
            }
        }
    }

    private static void sendFadingRestrictionMessage(ServerPlayer player, int requiredDifficulty, String translationKey) {
        UUID playerId = player.m_20148_();

        // Verificar cooldown (evitar spam)
        FadeMessage existing = ACTIVE_MESSAGES.get(playerId);
        // Within 5000 ms of the previous message's start, the new one is dropped. After that it
        // replaces the old entry and restarts its ticks.
        if (existing != null) {
            long elapsed = System.currentTimeMillis() - existing.startTime;
            if (elapsed < MESSAGE_COOLDOWN_MS) {
                return;
            }
        }

        // Crear mensaje
        FadeMessage msg = new FadeMessage(translationKey, requiredDifficulty);
        ACTIVE_MESSAGES.put(playerId, msg);
    }

    private static void punishCheater(ServerPlayer player, int requiredDifficulty) {
        // No message is queued when the overworld cannot be obtained.
        if (!dropIntoOverworld(player)) return;

        String randomMessage = FALL_MESSAGES[player.m_217043_().m_188503_(FALL_MESSAGES.length)];

        // Mensaje con fade
        sendFadingRestrictionMessage(player, requiredDifficulty, randomMessage);
    }

    /** Places a player whose join was refused PUNISHMENT_HEIGHT above his overworld respawn point, else above the origin. */
    private static boolean dropIntoOverworld(ServerPlayer player) {
        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) return false;

        // The respawn point is used only when its dimension is the overworld; otherwise the
        // heightmap column at the origin supplies x and z.
        BlockPos spawnPos = player.m_8963_() == Level.f_46428_ ? player.m_8961_() : null;
        BlockPos targetPos;

        if (spawnPos != null) {
            targetPos = new BlockPos(spawnPos.m_123341_(), PUNISHMENT_HEIGHT, spawnPos.m_123343_());
        } else {
            BlockPos surfacePos = overworld.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.f_121853_
            );
            // Only x and z of the surface position are kept; y is always PUNISHMENT_HEIGHT.
            targetPos = new BlockPos(surfacePos.m_123341_(), PUNISHMENT_HEIGHT, surfacePos.m_123343_());
        }

        // Adding 0.5 centres the player in the block column, and the current yaw and pitch are
        // carried over.
        player.m_8999_(overworld,
                targetPos.m_123341_() + 0.5,
                PUNISHMENT_HEIGHT,
                targetPos.m_123343_() + 0.5,
                player.m_146908_(),
                player.m_146909_()
        );

        // The float field and the three-component vector are zeroed after the teleport, so their
        // values from before the move are not kept.
        player.f_19789_ = 0.0f;
        player.m_20334_(0.0, 0.0, 0.0);
        return true;
    }

    /**
     * Players without the capability count as difficulty 0, so any positive requirement blocks
     * them.
     */
    private static int getPlayerDifficulty(Player player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
                .map(ILevelDifficultyData::getCurrentDifficulty)
                .orElse(0);
    }

    @SubscribeEvent
    public static void onTravelToDimensionByLevel(EntityTravelToDimensionEvent event) {
        // The level rule uses its own config map and checks no game mode, so it applies to
        // creative players too.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var dimKey = event.getDimension().m_135782_();
        var restrictions = LevelingRankConfig.getDimensionRestrictionMap();

        Integer requiredLevel = restrictions.get(dimKey.toString());
        if (requiredLevel == null) return;

        int playerLevel = getPlayerLevel(player);
        if (playerLevel < requiredLevel) {

            // Unlike the difficulty path, this message has no cooldown and is sent on each refused
            // attempt.
            event.setCanceled(true);

            player.m_5661_(
                    Component.m_237110_(
                            "message.levelingrank.dimension_requirement",
                            requiredLevel
                    ).m_130940_(net.minecraft.ChatFormatting.RED),
                    true
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onJoinLevelByLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();

        if (level.m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var dim = level.m_46472_().m_135782_();
        var restrictions = LevelingRankConfig.getDimensionRestrictionMap();

        Integer requiredLevel = restrictions.get(dim.toString());
        if (requiredLevel == null) return;

        int playerLevel = getPlayerLevel(player);
        if (playerLevel < requiredLevel) {
            event.setCanceled(true);
            // Placed in the overworld as the difficulty rule does; a cancelled join leaves a player in no level.
            dropIntoOverworld(player);

            player.m_5661_(
                    Component.m_237110_(
                            "message.levelingrank.dimension_requirement",
                            requiredLevel
                    ).m_130940_(net.minecraft.ChatFormatting.RED),
                    true
            );
        }
    }

    private static int getPlayerLevel(Player player) {
        // A missing level capability counts as level 1, so a requirement of 1 never blocks.
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }
}
