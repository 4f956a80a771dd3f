// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.GameType): not the game's code.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /**
     * Unlike Minecraft, flight abilities are left unchanged.
     */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.f_35937_ = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
