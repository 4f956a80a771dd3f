/*
 * Capability contract for leveled entities: a level and XP with a level-up step, the XP cost of
 * the next level, a set of levels whose rewards were claimed, and a custom title that can be
 * switched on, all saved as a CompoundTag.
 */
package com.talvevio.levelingrank.capability;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public interface ILevelData extends INBTSerializable<CompoundTag> {

    int getLevel();
    int getXP();

    void addXP(int amount);
    void tryLevelUp();
    void setXP(int xp);
    void setLevel(int level);
    void copyFrom(ILevelData src);

    int getXPForNextLevel();

    Set<Integer> getClaimedRewardLevels();
    void setClaimedRewardLevels(Set<Integer> levels);
    void addClaimedRewardLevel(int level);
    boolean hasClaimedRewardLevel(int level);
    void clearClaimedRewardLevels();

    String getCustomTitle();
    void setCustomTitle(String title);

    boolean isCustomTitleEnabled();
    void setCustomTitleEnabled(boolean enabled);
}
