/*
 * Carries one entity's level from server to client. encode writes the id then the level, and
 * decode reads them back in that same order. handle runs on the client game thread: it looks the
 * id up and stores the level in that entity's level capability.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.LevelDataProvider;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

public class SyncMobLevelS2CPacket {
    private final int entityId;
    private final int level;

    public SyncMobLevelS2CPacket(int entityId, int level) {
        this.entityId = entityId;
        this.level = level;
    }

    /**
     * The write order must match the read order in decode. Swapping these two writes would swap id
     * and level on the receiver.
     */
    public static void encode(SyncMobLevelS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.level);
    }

    public static SyncMobLevelS2CPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        int lvl = buf.m_130242_();
        return new SyncMobLevelS2CPacket(id, lvl);
    }

    public static void handle(SyncMobLevelS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued rather than run inline, so the lookup and the capability write happen
        // on the game thread and not the network thread.
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            Entity e = mc.f_91073_.m_6815_(msg.entityId);
            // An id that is missing or that is not a living entity is ignored. The packet is still
            // marked handled below.
            if (e instanceof LivingEntity mob) {
                mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(cap -> {
                    cap.setLevel(msg.level);
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
