// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.RemotePlayer): not the game's code.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, as the local client sees it. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
