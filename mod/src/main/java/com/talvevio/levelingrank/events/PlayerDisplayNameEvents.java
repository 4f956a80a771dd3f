/*
 * Declares subscriber methods for server chat and tab-list name formatting whose bodies leave both
 * events unchanged.
 */
package com.talvevio.levelingrank.events;

import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerDisplayNameEvents {

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
    }

    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
    }
}
