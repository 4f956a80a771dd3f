/*
 * Contract for one player's difficulty progress: a point total capped per difficulty, the current
 * difficulty, and a kill mission whose target entity id and kill count gate the next advance. All
 * of it round-trips through a CompoundTag.
 */
package com.talvevio.levelingrank.capability;

import net.minecraft.nbt.CompoundTag;

public interface ILevelDifficultyData {

    int getCurrentXPoints();
    void addXPoints(int amount);
    void setCurrentXPoints(int points);
    int getCurrentDifficulty();
    void setCurrentDifficulty(int difficulty);
    boolean canGainMorePoints();
    int getMaxPointsForCurrentDifficulty();
    int getPointsToNextDifficulty();
    boolean hasMaxPointsForCurrentDifficulty();
    boolean advanceDifficulty();

    // Mission sistemi
    void startKillMission(String entityId);
    void clearKillMission();
    String getActiveRequiredEntityId();
    int getActiveKillCount();
    void addKillIfMatchesActiveMission(String entityId);
    boolean hasRequiredKillsForNextDifficulty();
    /**
     * The default adds no check of its own, so completing a challenge succeeds or fails exactly as
     * advanceDifficulty decides.
     */
    default boolean completeChallengeAndAdvance() { return advanceDifficulty(); }

    CompoundTag serializeNBT();
    void deserializeNBT(CompoundTag nbt);
}
