/*
 * Registers the mod's custom sound events through a deferred register under the levelingrank
 * namespace. SOUND_EVENTS must be attached to the mod event bus for these entries to be created.
 */
package com.talvevio.levelingrank.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "levelingrank");

    // Sonido personalizado de subida de nivel
    public static final RegistryObject<SoundEvent> LEVEL_UP_CUSTOM = registerSoundEvent("level_up_custom");

    /**
     * The same name serves as the registry path and the sound id, giving levelingrank:<name>. The
     * supplier delays building the SoundEvent until registration runs.
     */
    private static RegistryObject<SoundEvent> registerSoundEvent(String name) {
        ResourceLocation id = new ResourceLocation("levelingrank", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
