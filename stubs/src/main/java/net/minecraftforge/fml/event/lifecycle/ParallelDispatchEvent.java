// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent): not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.concurrent.CompletableFuture;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    /** Runs the work at once: the stand-in loads on one thread. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
