// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.border.WorldBorder): not the game's code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int MAX = 29999984;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < MAX && Math.abs(pos.m_123343_()) < MAX;
    }
}
