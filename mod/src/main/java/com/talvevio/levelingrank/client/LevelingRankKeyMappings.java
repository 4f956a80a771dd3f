/*
 * Registers the J key mapping on the mod event bus during key-mapping registration. A nested
 * listener on the Forge bus checks the keys on each key input event. One check sends the server a
 * request for the challenge overview; the other opens the profile inventory screen locally for the
 * client player. The profile key can only be used after registration has assigned it.
 */
package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.client.key.ModKeyBindings;
import com.talvevio.levelingrank.client.screendata.LevelingRankInventoryScreen;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.OpenChallengeOverviewRequestPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class LevelingRankKeyMappings {

    /**
     * Null until register runs; onKeyInput guards against that.
     */
    public static KeyMapping OPEN_PROFILE_KEY;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        OPEN_PROFILE_KEY = new KeyMapping(
                "key.levelingrank.open_profile",
                GLFW.GLFW_KEY_J,
                "key.categories.levelingrank"
        );
        event.register(OPEN_PROFILE_KEY);
    }

    // Classe aninhada no barramento FORGE (para eventos de input)
    @Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // X asks the server for the challenge overview.
            if (ModKeyBindings.OPEN_CHALLENGE_OVERVIEW.get().m_90859_()) {
                ModNetworkHandler.sendToServer(new OpenChallengeOverviewRequestPacket());
            }
            // The challenge key is checked before this guard, so it still works while the profile
            // key is unassigned.
            if (OPEN_PROFILE_KEY == null) return;

            // consumeClick() consumes one pending press
            if (OPEN_PROFILE_KEY.m_90859_()) {
                Minecraft mc = Minecraft.m_91087_();
                LocalPlayer player = mc.f_91074_;
                // There is no client player outside a loaded world, so the screen is only opened
                // when one exists.
                if (player != null) {
                    mc.m_91152_(new LevelingRankInventoryScreen(player));
                }
            }
        }
    }
}
