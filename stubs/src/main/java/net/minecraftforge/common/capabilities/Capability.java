// Stand-in for Forge 1.20.1 (net.minecraftforge.common.capabilities.Capability): not Forge's code.
package net.minecraftforge.common.capabilities;

/** One object per capability type (see CapabilityManager); compared by identity. */
public final class Capability<T> {
    Capability() {
    }
}
