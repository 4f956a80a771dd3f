// Stand-in for Forge 1.20.1 (net.minecraftforge.event.ServerChatEvent): not Forge's code.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Only named as a handler's parameter: the stand-in never posts it. */
@Cancelable
public class ServerChatEvent extends Event {
}
