// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Enemy): not the game's code.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
