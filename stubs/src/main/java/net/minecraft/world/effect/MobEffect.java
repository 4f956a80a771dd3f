// Stand-in for Minecraft 1.20.1 (net.minecraft.world.effect.MobEffect): not the game's code.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {}

    @Override public String toString() { return "MobEffect[" + BuiltInRegistries.f_256974_.m_7981_(this) + "]"; }
}
