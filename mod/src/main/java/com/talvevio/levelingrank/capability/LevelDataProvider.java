/*
 * Holds one player LevelData per entity, exposes it through the level capability and hands NBT
 * save and load to it. syncToClient sends level and XP to the owning client and refreshes that
 * player's name in the tab list for everyone, acting only for server players. saveToNBT and
 * loadFromNBT are plain aliases of the serializer methods.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.network.ModNetworkHandler;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class LevelDataProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    /**
     * Capability handle that Forge resolves from the token's type; getCapability compares against
     * it by identity.
     */
    public static final Capability<ILevelData> LEVEL_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private final LevelData data = new LevelData();
    /**
     * Wraps the same data instance, so every caller of getCapability sees and changes one shared
     * object.
     */
    private final LazyOptional<ILevelData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The side argument is ignored; any other capability gets an empty optional.
        return cap == LEVEL_CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }


    public CompoundTag saveToNBT() {
        return this.serializeNBT();
    }

    public void loadFromNBT(CompoundTag tag) {
        this.deserializeNBT(tag);
    }

    public static void syncToClient(Player player, ILevelData data) {
        // Only a ServerPlayer can be sent packets; any other Player is ignored.
        if (player instanceof ServerPlayer sp) {
            ModNetworkHandler.syncLevelData(sp, data.getLevel(), data.getXP());
            sp.refreshTabListName();
            sp.f_8924_.m_6846_().m_11268_(
                    new ClientboundPlayerInfoUpdatePacket(
                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
                            sp
                    )
            );
        }
    }
}
