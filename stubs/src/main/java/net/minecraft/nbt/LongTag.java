// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongTag): not the game's code.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * Unlike the game, small values aren't cached.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte m_7060_() { return 4; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
