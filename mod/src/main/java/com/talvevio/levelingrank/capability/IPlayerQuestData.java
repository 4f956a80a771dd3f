/*
 * Per-player daily quest state: the day a quest was last set, a kill quest's id, target entity id,
 * required count and progress, the daily reward's XP and item with its count, and explicit save
 * and load to a CompoundTag.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public interface IPlayerQuestData {
    long getLastQuestDay();
    void setLastQuestDay(long day);

    String getQuestId();
    String getTargetEntityId();

    int getRequiredAmount();
    int getProgress();

    void setKillQuest(String questId, String entityId, int required, int currentProgress);

    void incrementProgress(int amount);
    int getPlayerLevelForQuests(ServerPlayer player);

    // Daily reward
    int getDailyRewardXp();
    void setDailyRewardXp(int xp);

    String getDailyRewardItemId();
    void setDailyRewardItemId(String itemId);

    int getDailyRewardItemCount();
    void setDailyRewardItemCount(int count);

    void saveToNBT(CompoundTag tag);
    void loadFromNBT(CompoundTag tag);
}
