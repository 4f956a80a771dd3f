/*
 * Registers the challenge overview key mapping on the client during the mod-bus key mapping event,
 * creating the mapping through its lazy holder.
 */
package com.talvevio.levelingrank.client.key;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyBindingRegistrar {

    @SubscribeEvent
    public static void registerBindings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyBindings.OPEN_CHALLENGE_OVERVIEW.get());
    }
}
