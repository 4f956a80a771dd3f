// Stand-in for Minecraft 1.20.1 (net.minecraft.network.Connection): not the game's code.
package net.minecraft.network;

/** A player's in-process connection (a respawned player keeps it). */
public class Connection {
}
