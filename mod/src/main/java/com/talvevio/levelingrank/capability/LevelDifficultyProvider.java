/*
 * Exposes one LevelDifficultyData through the difficulty capability and passes NBT saving and
 * loading straight to it, so the capability view and the saved form are the same object.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Holds one LevelDifficultyData per player and saves it with the player.
 */
public class LevelDifficultyProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    private final LevelDifficultyData data = new LevelDifficultyData();
    /**
     * The optional wraps that same data instance, so every lookup shares one object and its
     * changes are what serializeNBT writes.
     */
    private final LazyOptional<ILevelDifficultyData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The side is ignored, and any other capability gets an empty optional.
        return cap == LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loads into the existing object, so optionals handed out earlier stay valid.
        data.deserializeNBT(tag);
    }
}
