// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.AbstractClientPlayer): not the game's code.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player on the client (a copy of the server's). */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }

    public ResourceLocation m_108560_() { return new ResourceLocation("textures/entity/player/wide/steve.png"); }
}
