// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.SimpleParticleType): not the game's code.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
