// Stand-in for Forge 1.20.1 (net.minecraftforge.fml.LogicalSide): not Forge's code.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
