/*
 * Holds one player's daily kill-quest state: the day a quest was last assigned, the quest and
 * target entity ids, the required count and current progress, plus a snapshot of the reward (fixed
 * XP and one optional item stack). The setters normalise input, turning null strings into empty
 * ones and negative numbers into zero. Progress moves up through incrementProgress, capped at the
 * required amount. saveToNBT and loadFromNBT write and read the same keys, so the state survives
 * saving and can be copied between instances.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class PlayerQuestData implements IPlayerQuestData {
    /**
     * Starts at -1 and stays there until setLastQuestDay or loadFromNBT replaces it.
     */
    private long lastQuestDay = -1;

    private String questId = "";
    private String targetEntityId = "";
    private int requiredAmount = 0;
    private int progress = 0;

    // Snapshot del reward (XP fija + 1 item opcional)
    private int dailyRewardXp = 0;
    private String dailyRewardItemId = "";
    private int dailyRewardItemCount = 0;

    @Override
    public long getLastQuestDay() {
        return lastQuestDay;
    }

    @Override
    public void setLastQuestDay(long day) {
        this.lastQuestDay = day;
    }

    @Override
    public String getQuestId() {
        return questId;
    }

    @Override
    public String getTargetEntityId() {
        return targetEntityId;
    }

    @Override
    public int getRequiredAmount() {
        return requiredAmount;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setKillQuest(String questId, String targetEntityId, int requiredAmount, int progress) {
        this.questId = questId != null ? questId : "";
        this.targetEntityId = targetEntityId != null ? targetEntityId : "";
        // Progress is only clamped at zero here; the cap at requiredAmount is applied later by
        // incrementProgress.
        this.requiredAmount = Math.max(0, requiredAmount);
        this.progress = Math.max(0, progress);
    }

    @Override
    public void incrementProgress(int amount) {
        // Zero or negative amounts leave progress unchanged. Example: with required 10 and
        // progress 8, an amount of 5 gives min(10, 13) = 10.
        if (amount <= 0) return;
        this.progress = Math.min(this.requiredAmount, this.progress + amount);
    }


    /**
     * Ignores this object's fields and reads the level from the player's level capability instead,
     * falling back to 1 when the player has none.
     */
    @Override
    public int getPlayerLevelForQuests(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }

    @Override
    public int getDailyRewardXp() {
        return dailyRewardXp;
    }

    @Override
    public void setDailyRewardXp(int xp) {
        this.dailyRewardXp = Math.max(0, xp);
    }

    @Override
    public String getDailyRewardItemId() {
        return dailyRewardItemId;
    }

    @Override
    public void setDailyRewardItemId(String id) {
        this.dailyRewardItemId = (id == null) ? "" : id;
    }

    @Override
    public int getDailyRewardItemCount() {
        return dailyRewardItemCount;
    }

    @Override
    public void setDailyRewardItemCount(int count) {
        this.dailyRewardItemCount = Math.max(0, count);
    }


    @Override
    public void saveToNBT(CompoundTag tag) {
        tag.m_128356_("LastQuestDay", lastQuestDay);
        tag.m_128359_("QuestId", questId);
        tag.m_128359_("TargetEntityId", targetEntityId);
        tag.m_128405_("RequiredAmount", requiredAmount);
        tag.m_128405_("Progress", progress);

        tag.m_128405_("DailyRewardXp", dailyRewardXp);
        tag.m_128359_("DailyRewardItemId", dailyRewardItemId);
        tag.m_128405_("DailyRewardItemCount", dailyRewardItemCount);
    }

    /**
     * Reads back the same keys that saveToNBT writes, so renaming a key means changing both
     * methods.
     */
    @Override
    public void loadFromNBT(CompoundTag tag) {
        lastQuestDay = tag.m_128454_("LastQuestDay");
        questId = tag.m_128461_("QuestId");
        targetEntityId = tag.m_128461_("TargetEntityId");
        requiredAmount = tag.m_128451_("RequiredAmount");
        progress = tag.m_128451_("Progress");

        dailyRewardXp = tag.m_128451_("DailyRewardXp");
        dailyRewardItemId = tag.m_128461_("DailyRewardItemId");
        dailyRewardItemCount = tag.m_128451_("DailyRewardItemCount");
    }
}
