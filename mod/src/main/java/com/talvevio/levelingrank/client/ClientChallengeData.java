package com.talvevio.levelingrank.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client-side storage for challenge state information.
 * Managed via ChallengeTimerPacket.
 */
public class ClientChallengeData {
    /**
     * Static client-wide state, written by the packet handler on the main thread and read every
     * frame by the overlay.
     */
    private static boolean active = false;
    private static int timeTicks = 0;
    private static BlockPos centerPos = null;
    
    // Radius in blocks within which the HUD is shown
    private static final int MAX_DISTANCE = 50;

    /**
     * A stop flag, a missing center or non-positive time wipes everything, so active never holds
     * with a null center or zero time.
     */
    public static void set(BlockPos pos, boolean active, int timeTicks) {
        // Basic validation to ensure we don't accidentally process invalid state
        if (!active || pos == null || timeTicks <= 0) {
            clear();
            return;
        }
        
        ClientChallengeData.centerPos = pos;
        ClientChallengeData.active = true;
        ClientChallengeData.timeTicks = timeTicks;
    }

    public static void clear() {
        active = false;
        timeTicks = 0;
        centerPos = null;
    }

    /**
     * Checks if the HUD should be displayed based on proximity and active state.
     */
    public static boolean isActiveAndNearby() {
        if (!active || centerPos == null) return false;
        
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the HUD hides, but the state is kept.
        if (mc.f_91074_ == null) return false;
        
        // Compare squared distance against the squared radius
        double distSqr = mc.f_91074_.m_20238_(centerPos.m_252807_());
        // 50 squared is 2500, which ChallengeTimerPacket also hard-codes, so change both together.
        return distSqr <= (MAX_DISTANCE * MAX_DISTANCE);
    }

    public static boolean isActive() {
        return active;
    }

    public static int getTimeTicks() {
        return timeTicks;
    }
    
    public static BlockPos getCenterPos() {
        return centerPos;
    }
}
