/*
 * Level state for non-player living entities, using the same XP cost formula and configured
 * maximum level as players, but with no server lookups, syncs or attributes. addXP and setXP turn
 * XP into levels through tryLevelUp. The claimed reward methods exist only to satisfy the
 * interface and hold nothing. Only level, XP and the custom title are written to NBT, and loading
 * clamps the level to the configured maximum.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.config.LevelingRankConfig;

import java.util.Collections;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class LevelDataMob implements ILevelData, INBTSerializable<CompoundTag> {

    private int level = 1;
    private int xp = 0;

    private String customTitle = "";
    private boolean customTitleEnabled = false;

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getXP() {
        return xp;
    }

    @Override
    public void addXP(int amount) {
        // There is no early return at the maximum level, so XP keeps growing there; tryLevelUp
        // simply stops raising the level.
        xp += amount;
        tryLevelUp();
    }

    @Override
    public void tryLevelUp() {
        // The maximum is read from the config on each check; e.g. 2000 XP at level 1 becomes level
        // 2 with 933 left, short of the 1515 needed for the next level.
        while (level < LevelingRankConfig.getMaxLevel() && xp >= getXPForNextLevel()) {
            xp -= getXPForNextLevel();
            level++;
        }
    }

    @Override
    public void setXP(int xp) {
        this.xp = xp;
        tryLevelUp();
    }

    @Override
    public void setLevel(int level) {
        // Caps at the configured maximum only; XP is left untouched.
        this.level = Math.min(level, LevelingRankConfig.getMaxLevel());
    }

    @Override
    public void copyFrom(ILevelData src) {
        this.level = src.getLevel();
        this.xp = src.getXP();
        this.customTitle = src.getCustomTitle();
        this.customTitleEnabled = src.isCustomTitleEnabled();
        // mobs NO usan claimedRewardLevels, pero mantenemos compatibilidad
        this.setClaimedRewardLevels(src.getClaimedRewardLevels());
    }

    @Override
    public int getXPForNextLevel() {
        // Same formula as the player data, so a mob and a player at the same level need the same
        // XP.
        return 1067 + (level - 1) * 448;
    }

    // ----------------------------
    // Métodos requeridos por ILevelData pero NO usados por mobs
    // ----------------------------
    @Override
    public Set<Integer> getClaimedRewardLevels() {
        // Returns an immutable empty set, so callers must not add to it.
        return Collections.emptySet();
    }

    @Override
    public void setClaimedRewardLevels(Set<Integer> levels) {
        // no-op
    }

    @Override
    public void addClaimedRewardLevel(int level) {
        // no-op
    }

    @Override
    public boolean hasClaimedRewardLevel(int level) {
        return false;
    }

    @Override
    public void clearClaimedRewardLevels() {
        // no-op
    }

    // ----------------------------
    // Custom title
    // ----------------------------
    @Override
    public String getCustomTitle() {
        return customTitle;
    }

    @Override
    public void setCustomTitle(String title) {
        if (title == null) title = "";
        this.customTitle = title;
    }

    @Override
    public boolean isCustomTitleEnabled() {
        return customTitleEnabled;
    }

    @Override
    public void setCustomTitleEnabled(boolean enabled) {
        this.customTitleEnabled = enabled;
    }

    // ----------------------------
    // NBT
    // ----------------------------
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Level", level);
        tag.m_128405_("XP", xp);
        tag.m_128359_("CustomTitle", customTitle);
        tag.m_128379_("CustomTitleEnabled", customTitleEnabled);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Missing keys fall back to level 1, 0 XP, an empty title and a disabled title; a stored
        // level above the maximum is lowered to it.
        this.level = tag.m_128441_("Level") ? Math.min(tag.m_128451_("Level"), LevelingRankConfig.getMaxLevel()) : 1;
        this.xp = tag.m_128441_("XP") ? tag.m_128451_("XP") : 0;
        this.customTitle = tag.m_128441_("CustomTitle") ? tag.m_128461_("CustomTitle") : "";
        this.customTitleEnabled = tag.m_128441_("CustomTitleEnabled") && tag.m_128471_("CustomTitleEnabled");
    }
}
