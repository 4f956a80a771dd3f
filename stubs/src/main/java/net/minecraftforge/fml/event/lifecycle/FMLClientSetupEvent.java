// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent): not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
