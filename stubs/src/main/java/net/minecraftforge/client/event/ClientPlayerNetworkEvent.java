// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.ClientPlayerNetworkEvent): not Forge's code.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable private final LocalPlayer player;

    /**
     * The game mode is dropped; Forge keeps it for getMultiPlayerGameMode.
     */
    protected ClientPlayerNetworkEvent(@Nullable MultiPlayerGameMode multiPlayerGameMode, @Nullable LocalPlayer player) { this.player = player; }

    @Nullable public LocalPlayer getPlayer() { return player; }

    /** Posted when the client leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable MultiPlayerGameMode multiPlayerGameMode, @Nullable LocalPlayer player) { super(multiPlayerGameMode, player); }
    }
}
