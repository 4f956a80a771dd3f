// Stand-in for Forge 1.20.1 (net.minecraftforge.common.capabilities.CapabilityProvider): not Forge's code.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (valid) for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    public void reviveCaps() {
        valid = true;
    }

    /**
     * Only clears the flag, so getCapability answers empty; Forge also runs the invalidation
     * listeners gathered by the attach event.
     */
    public void invalidateCaps() {
        valid = false;
    }

    /**
     * With no capability attached this returns an empty tag; Forge returns null in that case.
     */
    @SuppressWarnings("unchecked")
    protected CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        caps.forEach((key, p) -> {
            if (p instanceof INBTSerializable<?> s) tag.m_128365_(key.toString(), ((INBTSerializable<net.minecraft.nbt.Tag>) s).serializeNBT());
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    protected void deserializeCaps(CompoundTag tag) {
        caps.forEach((key, p) -> {
            if (p instanceof INBTSerializable<?> s && tag.m_128441_(key.toString()))
                ((INBTSerializable<CompoundTag>) s).deserializeNBT(tag.m_128469_(key.toString()));
        });
    }
}
