// Stand-in for Minecraft 1.20.1 (net.minecraft.server.TickTask): not the game's code.
package net.minecraft.server;

/** A task for the server thread, run after the current tick (see MinecraftServer.m_6937_). */
public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override public void run() { runnable.run(); }
}
