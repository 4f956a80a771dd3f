// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents): not the game's code.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers four sounds, unlike the game's SoundEvents, which registers every vanilla sound.
 */
public class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");

    private static SoundEvent register(String id) {
        ResourceLocation loc = new ResourceLocation(id);
        return BuiltInRegistries.SOUND_EVENT.register(loc, SoundEvent.m_262824_(loc));
    }
}
