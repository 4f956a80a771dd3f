// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource): not the game's code.
package net.minecraft.util;

import java.util.Random;

/**
 * Declares four methods; the game's RandomSource declares many more.
 */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public void setSeed(long s) { r.setSeed(s); }
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
        };
    }

    void setSeed(long seed);

    int m_188503_(int bound);

    double m_188500_();

    float m_188501_();

}
