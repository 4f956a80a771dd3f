// Stand-in for Minecraft 1.20.1 (net.minecraft.advancements.Advancement): not the game's code.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** An advancement: its id and criteria requirements (each inner array: any one of those criteria). */
public class Advancement {
    private final ResourceLocation id;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, String[][] requirements) { this.id = id; this.requirements = requirements; }

    public ResourceLocation getId() { return id; }
    public String[][] getRequirements() { return requirements; }
    @Override public String toString() { return "SimpleAdvancement{id=" + id + "}"; }
}
