// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntTag): not the game's code.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Unlike the game, small values aren't cached.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte m_7060_() { return 3; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
