/*
 * Immutable pair of a difficulty and a boss flag; a null difficulty becomes NORMAL at
 * construction, so getDifficulty never returns null.
 */
package com.talvevio.levelingrank.entityconfigitem.data;

import com.talvevio.levelingrank.ldifficulty.Difficulty;

public class EntityConfigItemState {
    private final Difficulty difficulty;
    private final boolean boss;

    public EntityConfigItemState(Difficulty difficulty, boolean boss) {
        this.difficulty = difficulty == null ? Difficulty.NORMAL : difficulty;
        this.boss = boss;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public boolean isBoss() {
        return boss;
    }
}
