// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ByteTag): not the game's code.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * New each call; the game caches tags.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte m_7060_() { return 1; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
