/*
 * Carries the whole challenge overview from server to client and opens ChallengeCrystalScreen with
 * it. ChallengeOverviewService fills it with the player's difficulty, points, maximum points,
 * preselected difficulty and the list of entries it built. encode and decode share one layout, and
 * handle passes the screen opening to the client thread.
 */
package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.client.screen.ChallengeCrystalScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenChallengeOverviewPacket {
    private final int currentDifficulty;
    private final int currentPoints;
    private final int maxPoints;
    private final int selectedDifficulty;
    private final List<ChallengeOverviewEntry> entries;

    public OpenChallengeOverviewPacket(int currentDifficulty, int currentPoints, int maxPoints,
                                       int selectedDifficulty, List<ChallengeOverviewEntry> entries) {
        this.currentDifficulty = currentDifficulty;
        this.currentPoints = currentPoints;
        this.maxPoints = maxPoints;
        this.selectedDifficulty = selectedDifficulty;
        this.entries = entries;
    }

    public int getCurrentDifficulty() {
        return currentDifficulty;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getSelectedDifficulty() {
        return selectedDifficulty;
    }

    public List<ChallengeOverviewEntry> getEntries() {
        return entries;
    }

    /**
     * The layout is four ints, then the entry count, then each entry in list order. decode reads
     * the count first so it knows how many entries follow.
     */
    public static void encode(OpenChallengeOverviewPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.currentDifficulty);
        buf.writeInt(packet.currentPoints);
        buf.writeInt(packet.maxPoints);
        buf.writeInt(packet.selectedDifficulty);
        buf.writeInt(packet.entries.size());
        for (ChallengeOverviewEntry entry : packet.entries) {
            ChallengeOverviewEntry.encode(entry, buf);
        }
    }

    public static OpenChallengeOverviewPacket decode(FriendlyByteBuf buf) {
        int currentDifficulty = buf.readInt();
        int currentPoints = buf.readInt();
        int maxPoints = buf.readInt();
        int selectedDifficulty = buf.readInt();
        int size = buf.readInt();
        // Entries are added in the order they were sent, so the client keeps the server's list
        // order.
        List<ChallengeOverviewEntry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            entries.add(ChallengeOverviewEntry.decode(buf));
        }
        return new OpenChallengeOverviewPacket(
                currentDifficulty,
                currentPoints,
                maxPoints,
                selectedDifficulty,
                entries
        );
    }

    public static void handle(OpenChallengeOverviewPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs openScreen only on the client side, so a dedicated server never
        // touches the client-only screen and Minecraft classes. The nested supplier delays loading
        // them until that side is confirmed.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> openScreen(packet)
        ));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void openScreen(OpenChallengeOverviewPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns without opening anything when mc.f_91074_ is null.
        if (mc.f_91074_ == null) {
            return;
        }

        // The screen receives the packet's values unchanged, the decoded entry list, and a
        // translated overview title.
        mc.m_91152_(new ChallengeCrystalScreen(
                Component.m_237115_("gui.levelingrank.challenge_overview.title"),
                packet.getCurrentDifficulty(),
                packet.getCurrentPoints(),
                packet.getMaxPoints(),
                packet.getSelectedDifficulty(),
                packet.getEntries()
        ));
    }
}
