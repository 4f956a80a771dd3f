// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel): not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of one dimension: copies of the blocks, block entities and entities there (filled by standin.ClientSync). */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
}
