/*
 * Listens on the Forge bus on the client and wipes ClientChallengeData on logout, so a countdown
 * from one connection does not carry into the next.
 */
package com.talvevio.levelingrank.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientEventHandler {

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clear state when disconnecting
        ClientChallengeData.clear();
    }
}
