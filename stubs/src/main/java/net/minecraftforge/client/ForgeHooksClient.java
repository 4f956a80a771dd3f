// Stand-in for Forge 1.20.1 (net.minecraftforge.client.ForgeHooksClient): not Forge's code.
package net.minecraftforge.client;

import net.minecraft.world.entity.Entity;

public class ForgeHooksClient {
    /** Name tags show within 64 blocks (the NAMETAG_DISTANCE default for living entities, and the fixed range for others). */
    public static boolean isNameplateInRenderDistance(Entity entity, double squaredDistance) {
        return squaredDistance <= 64.0 * 64.0;
    }
}
