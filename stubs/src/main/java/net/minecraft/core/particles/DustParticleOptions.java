// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.DustParticleOptions): not the game's code.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}
}
