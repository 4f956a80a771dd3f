/*
 * Answers the players' LEVEL_CAPABILITY on a mob with a LevelDataMob typed as ILevelData, so code
 * reading that capability gets mob data, and NBT goes straight to it.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Holds one LevelDataMob per mob under the players' level capability, saved with the mob.
 */
public class MobLevelDataProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    private final LevelDataMob data = new LevelDataMob();
    /**
     * The optional wraps this one data instance, so lookups and saves share it.
     */
    private final LazyOptional<ILevelData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Only LEVEL_CAPABILITY matches, whatever the side.
        return cap == LevelDataProvider.LEVEL_CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loads into the existing object rather than replacing it, so earlier optionals stay
        // valid.
        data.deserializeNBT(tag);
    }
}
