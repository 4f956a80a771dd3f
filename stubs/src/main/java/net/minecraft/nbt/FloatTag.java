// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.FloatTag): not the game's code.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Unlike the game, zero gets no shared tag.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte m_7060_() { return 5; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
