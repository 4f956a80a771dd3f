// Stand-in for Forge 1.20.1 (net.minecraftforge.network.NetworkEvent): not Forge's code.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        /** Stand-in constructor: the sending player for a packet to the server, null on the client. */
        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work at once: the stand-in is already on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Nothing reads it back in-process. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
