/*
 * Keeps each online player's difficulty id in a map keyed by UUID so that increases can be
 * announced. Login seeds the map with the current value, grants the login advancement and prints
 * the difficulty. On the server at END phase, every fifth tick compares the current value with the
 * stored one. When it is higher, onDifficultyUp grants the advancement, plays a sound and
 * announces the old and new values. Logout removes the entry, and decreases are stored silently.
 */
package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.advancement.DifficultyAdvancementManager;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DifficultyEvents {

    /**
     * Last seen difficulty id per player UUID; a missing entry means no baseline yet.
     */
    private static final Map<UUID, Integer> playerLastDifficulties = new HashMap<>();

    /**
     * The check runs only when the player's f_19797_ is a multiple of this, for example 0, 5 and
     * 10.
     */
    private static final int CHECK_INTERVAL = 5;

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();

        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).ifPresent(data -> {
            int currentDifficulty = data.getCurrentDifficulty();
            Difficulty diff = Difficulty.byId(currentDifficulty);

            // Seeding here keeps the first tick check from treating the login value as a rise.
            playerLastDifficulties.put(player.m_20148_(), currentDifficulty);

            DifficultyAdvancementManager.checkAndGrantLoginAdvancement(player, currentDifficulty);

            // Línea en blanco para separar del chat anterior
            player.m_213846_(Component.m_237113_(""));

            // Mensaje principal con locale
            player.m_213846_(
                    Component.m_237110_("message.levelingrank.login.difficulty",
                            diff.getColoredName())
            );

            // Línea final en blanco para cerrar el bloque
            player.m_213846_(Component.m_237113_(""));
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side.isClient()) return;

        if (event.phase != TickEvent.Phase.END) return;

        if (!(event.player instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.player;

        if (player.f_19797_ % CHECK_INTERVAL != 0) return;

        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).ifPresent(data -> {
            int currentDifficulty = data.getCurrentDifficulty();
            UUID playerId = player.m_20148_();
            // -1 marks an unseen player, so with the guard below the first check only records a
            // baseline: last -1 and current 3 announce nothing.
            int lastDifficulty = playerLastDifficulties.getOrDefault(playerId, -1);

            // Only strict increases are announced. A drop from 4 to 2 just overwrites the stored
            // value, so a later climb back to 3 is announced as 2 to 3.
            if (currentDifficulty > lastDifficulty && lastDifficulty != -1) {
                onDifficultyUp(player, lastDifficulty, currentDifficulty);
            }

            playerLastDifficulties.put(playerId, currentDifficulty);
        });
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry stops the map from holding players who left, and a relog starts from
        // a fresh baseline set by onPlayerLogin.
        playerLastDifficulties.remove(event.getEntity().m_20148_());
    }

    private static void onDifficultyUp(ServerPlayer player, int oldDifficulty, int newDifficulty) {
        Difficulty oldDifficultyObj = Difficulty.byId(oldDifficulty);
        Difficulty newDifficultyObj = Difficulty.byId(newDifficulty);

        // Only the new id is granted; ids skipped on a jump such as 1 to 3 are not passed here.
        DifficultyAdvancementManager.grantDifficultyAdvancement(player, newDifficulty);

        player.m_6330_(
                SoundEvents.f_12275_,
                SoundSource.PLAYERS,
                1.0f,
                1.0f
        );

        // Línea en blanco para separar
        player.m_213846_(Component.m_237113_(""));

        // Mensaje principal con locale
        player.m_213846_(
                Component.m_237110_("message.levelingrank.difficulty.changed_from_to",
                        oldDifficultyObj.getColoredName(),
                        newDifficultyObj.getColoredName())
        );

        // Línea final en blanco
        player.m_213846_(Component.m_237113_(""));
    }

}
