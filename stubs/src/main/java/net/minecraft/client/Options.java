// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Options): not the game's code.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public KeyMapping[] f_92059_ = { f_92092_ };
    /** Stand-in for the camera type: when true (third person) the local player's own name tag is rendered too. */
    public boolean standInThirdPerson;

    public float m_92141_(float fallback) { return fallback; }
}
