/*
 * Describes one difficulty row of the challenge overview: its id, the mob to kill, the required
 * and current kill counts, and whether it is unlocked and selectable. ChallengeOverviewService
 * builds these on the server, and OpenChallengeOverviewPacket writes and reads them through encode
 * and decode. All fields are final, so an entry cannot change once built.
 */
package com.talvevio.levelingrank.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public class ChallengeOverviewEntry {
    private final int difficultyId;
    private final Component mobName;
    private final int requiredKills;
    private final int currentKills;
    private final boolean unlocked;
    private final boolean selectable;

    public ChallengeOverviewEntry(int difficultyId, Component mobName, int requiredKills, int currentKills,
                                  boolean unlocked, boolean selectable) {
        this.difficultyId = difficultyId;
        this.mobName = mobName;
        this.requiredKills = requiredKills;
        this.currentKills = currentKills;
        this.unlocked = unlocked;
        this.selectable = selectable;
    }

    public int getDifficultyId() {
        return difficultyId;
    }

    public Component getMobName() {
        return mobName;
    }

    public int getRequiredKills() {
        return requiredKills;
    }

    public int getCurrentKills() {
        return currentKills;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Fields are written in constructor order, and decode reads them back in that same order and
     * argument position. Adding or reordering a field means changing both, or every later field in
     * the packet is misread.
     */
    public static void encode(ChallengeOverviewEntry entry, FriendlyByteBuf buf) {
        buf.writeInt(entry.difficultyId);
        buf.m_130083_(entry.mobName);
        buf.writeInt(entry.requiredKills);
        buf.writeInt(entry.currentKills);
        buf.writeBoolean(entry.unlocked);
        buf.writeBoolean(entry.selectable);
    }

    public static ChallengeOverviewEntry decode(FriendlyByteBuf buf) {
        return new ChallengeOverviewEntry(
                buf.readInt(),
                buf.m_130238_(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }
}
