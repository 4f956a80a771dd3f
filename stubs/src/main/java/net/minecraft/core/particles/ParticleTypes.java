// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes): not the game's code.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /**
     * Registers only three of the game's particle types.
     */
    public static final SimpleParticleType f_123760_ = register("portal");
    public static final SimpleParticleType f_123809_ = register("enchant");
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame");

    private static SimpleParticleType register(String id) {
        return BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation(id), new SimpleParticleType());
    }
}
