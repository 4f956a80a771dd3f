// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.event.IModBusEvent): not Forge's code.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
