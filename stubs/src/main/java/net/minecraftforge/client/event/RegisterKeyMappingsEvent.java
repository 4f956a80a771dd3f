// Stand-in for Forge 1.20.1 (net.minecraftforge.client.event.RegisterKeyMappingsEvent): not Forge's code.
package net.minecraftforge.client.event;

import java.util.Arrays;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Adds key mappings to the options' list. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options = Minecraft.m_91087_().f_91066_;

    public void register(KeyMapping key) {
        options.f_92059_ = Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        options.f_92059_[options.f_92059_.length - 1] = key;
    }
}
