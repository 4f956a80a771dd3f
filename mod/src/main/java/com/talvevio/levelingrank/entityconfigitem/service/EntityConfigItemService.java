/*
 * Reads and writes the editor item's difficulty and boss flag in the stack's tag under two keys.
 * Difficulty is stored as its name string and boss as a boolean. getState bundles both reads into
 * an EntityConfigItemState, and saveState writes both.
 */
package com.talvevio.levelingrank.entityconfigitem.service;

import com.talvevio.levelingrank.entityconfigitem.data.EntityConfigItemState;
import com.talvevio.levelingrank.ldifficulty.Difficulty;

import net.minecraft.world.item.ItemStack;

public class EntityConfigItemService {
    public static final String TAG_DIFFICULTY = "EditorDifficulty";
    public static final String TAG_BOSS = "EditorBoss";

    public static EntityConfigItemState getState(ItemStack stack) {
        return new EntityConfigItemState(getDifficulty(stack), isBoss(stack));
    }

    public static Difficulty getDifficulty(ItemStack stack) {
        // When byName yields null, NORMAL is used, the same default EntityConfigItemState applies
        // to a null difficulty.
        String name = stack.m_41784_().m_128461_(TAG_DIFFICULTY);
        Difficulty difficulty = Difficulty.byName(name);
        return difficulty != null ? difficulty : Difficulty.NORMAL;
    }

    public static void setDifficulty(ItemStack stack, Difficulty difficulty) {
        stack.m_41784_().m_128359_(TAG_DIFFICULTY, difficulty.getName());
    }

    public static boolean isBoss(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_BOSS);
    }

    public static void setBoss(ItemStack stack, boolean boss) {
        stack.m_41784_().m_128379_(TAG_BOSS, boss);
    }

    public static void saveState(ItemStack stack, Difficulty difficulty, boolean boss) {
        setDifficulty(stack, difficulty);
        setBoss(stack, boss);
    }
}
