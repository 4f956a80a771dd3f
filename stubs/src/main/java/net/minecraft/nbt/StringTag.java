// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.StringTag): not the game's code.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /**
     * Accepts null; the game's class throws on a null string.
     */
    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String getAsString() { return data; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return new com.google.gson.Gson().toJson(data); }
}
