/*
 * Carries a challenge's center, active flag and remaining ticks from server to client, where it
 * updates the static ClientChallengeData that the HUD timer reads; encode and decode must keep the
 * same field order.
 */
package com.talvevio.levelingrank.network.timer;

import com.talvevio.levelingrank.client.ClientChallengeData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ChallengeTimerPacket {

    private final BlockPos centerPos;
    private final boolean active;
    private final int timeTicks;

    public ChallengeTimerPacket(BlockPos centerPos, boolean active, int timeTicks) {
        this.centerPos = centerPos;
        this.active = active;
        this.timeTicks = timeTicks;
    }

    public static void encode(ChallengeTimerPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.centerPos);
        buf.writeBoolean(msg.active);
        buf.writeInt(msg.timeTicks);
    }

    public static ChallengeTimerPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean active = buf.readBoolean();
        int ticks = buf.readInt();
        return new ChallengeTimerPacket(pos, active, ticks);
    }

    /**
     * The update is queued onto the main thread while the packet is marked handled at once; the
     * client body does nothing if no world or player is loaded yet.
     */
    public static void handle(ChallengeTimerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Run on client only
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null || mc.f_91074_ == null) return;

                // Simple client-side distance culling (50 blocks)
                if (msg.active) {
                    double distSqr = mc.f_91074_.m_20238_(msg.centerPos.m_252807_());
                    // 2500 is 50 squared, matching MAX_DISTANCE in ClientChallengeData; an active
                    // update from farther away is dropped and leaves earlier state as it was,
                    // while an inactive one skips this check and reaches set, which clears it.
                    if (distSqr > 2500) return;
                }

                ClientChallengeData.set(msg.centerPos, msg.active, msg.timeTicks);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
