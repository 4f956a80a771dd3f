/*
 * Attaches quest data to a player as a Forge capability. Each provider owns one PlayerQuestData
 * and hands it out only for the PLAYER_QUEST capability. It persists that data by delegating
 * serialisation to the data's save and load methods. clone copies the state from an old player
 * entity to its replacement through an NBT round-trip.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class PlayerQuestProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    public static final ResourceLocation ID =
            new ResourceLocation("levelingrank", "player_quest");

    public static final Capability<IPlayerQuestData> PLAYER_QUEST =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final IPlayerQuestData backend = new PlayerQuestData();
    /**
     * Wraps the same backend instance, so every lookup through this provider sees and edits one
     * shared object.
     */
    private final LazyOptional<IPlayerQuestData> optional = LazyOptional.of(() -> backend);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return cap == PLAYER_QUEST ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        backend.saveToNBT(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        backend.loadFromNBT(nbt);
    }

    public static void clone(net.minecraft.world.entity.player.Player original, net.minecraft.world.entity.player.Player clone) {
        // Revives the capabilities first so the old entity's data can still be looked up; if
        // either player lacks the capability, nothing is copied.
        original.reviveCaps();
        clone.reviveCaps();

        original.getCapability(PLAYER_QUEST).ifPresent(oldCap ->
                clone.getCapability(PLAYER_QUEST).ifPresent(newCap -> {
                    CompoundTag tag = new CompoundTag();
                    oldCap.saveToNBT(tag);
                    newCap.loadFromNBT(tag);
                })
        );
    }
}
