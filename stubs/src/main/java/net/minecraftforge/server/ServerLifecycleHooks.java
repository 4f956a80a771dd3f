// Stand-in for Forge 1.20.1 (net.minecraftforge.server.ServerLifecycleHooks): not Forge's code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Stand-in: the start sets the running server (null once stopped). */
    public static void standInSetServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
