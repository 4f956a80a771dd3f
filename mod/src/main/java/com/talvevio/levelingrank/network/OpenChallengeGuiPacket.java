/*
 * Carries challenge progress from the sending side and, on arrival, opens a ChallengeCrystalScreen
 * with it. The constructor stores nine final fields, encode writes them to a buffer, and decode
 * rebuilds a packet by reading them back in the same sequence. handle schedules openScreen on the
 * receiving side's work queue, and runs it only on the client dist.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.client.screen.ChallengeCrystalScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenChallengeGuiPacket {
    private final int currentDifficulty;
    private final int targetDifficulty;
    private final int currentPoints;
    private final int maxPoints;
    private final boolean canChallenge;
    private final boolean alreadyUnlocked;
    private final net.minecraft.network.chat.Component requiredMobName;
    private final int currentMobKills;
    private final int requiredMobKills;

    public OpenChallengeGuiPacket(int currentDifficulty, int targetDifficulty, int currentPoints,
                                  int maxPoints, boolean canChallenge, boolean alreadyUnlocked,
                                  net.minecraft.network.chat.Component requiredMobName, int currentMobKills,
                                  int requiredMobKills) {
        this.currentDifficulty = currentDifficulty;
        this.targetDifficulty = targetDifficulty;
        this.currentPoints = currentPoints;
        this.maxPoints = maxPoints;
        this.canChallenge = canChallenge;
        this.alreadyUnlocked = alreadyUnlocked;
        this.requiredMobName = requiredMobName;
        this.currentMobKills = currentMobKills;
        this.requiredMobKills = requiredMobKills;
    }

    /**
     * Write order here is the wire format, and decode reads in exactly this sequence. Adding,
     * removing or reordering a write without matching decode shifts every later value.
     */
    public static void encode(OpenChallengeGuiPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.currentDifficulty);
        buf.writeInt(msg.targetDifficulty);
        buf.writeInt(msg.currentPoints);
        buf.writeInt(msg.maxPoints);
        buf.writeBoolean(msg.canChallenge);
        buf.writeBoolean(msg.alreadyUnlocked);
        buf.m_130083_(msg.requiredMobName);
        buf.writeInt(msg.currentMobKills);
        buf.writeInt(msg.requiredMobKills);
    }

    public static OpenChallengeGuiPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so each read fills the constructor parameter at
        // the position where encode wrote that value.
        return new OpenChallengeGuiPacket(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readBoolean(), buf.readBoolean(), buf.m_130238_(),
            buf.readInt(), buf.readInt()
        );
    }

    public static void handle(OpenChallengeGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork defers the screen change to the main thread instead of the network thread.
        // DistExecutor keeps the client-only openScreen from running on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> openScreen(msg)));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void openScreen(OpenChallengeGuiPacket msg) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // When mc.f_91074_ is null, the packet ends here and no screen opens.
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new ChallengeCrystalScreen(
            msg.currentDifficulty, msg.targetDifficulty, msg.currentPoints, msg.maxPoints,
            msg.canChallenge, msg.alreadyUnlocked, msg.requiredMobName, msg.currentMobKills, msg.requiredMobKills
        ));
    }
}
