// Stand-in for Minecraft 1.20.1 (net.minecraft.core.BlockPos): not the game's code.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public Vec3 m_252807_() { return new Vec3(m_123341_() + 0.5, m_123342_() + 0.5, m_123343_() + 0.5); }
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /**
     * Always builds a new position, even for a zero offset; the game's returns this then.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    /** relative: the neighbour on that side. */
    public BlockPos m_121945_(Direction side) {
        return switch (side) {
            case DOWN -> m_7495_(); case UP -> m_7494_(); case NORTH -> m_7918_(0, 0, -1);
            case SOUTH -> m_7918_(0, 0, 1); case WEST -> m_7918_(-1, 0, 0); case EAST -> m_7918_(1, 0, 0);
        };
    }
    public BlockPos m_7949_() { return this; }
}
