// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Abilities): not the game's code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean f_35937_;
    public boolean mayBuild = true;
}
