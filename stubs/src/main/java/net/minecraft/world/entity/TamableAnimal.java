// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.TamableAnimal): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;
import java.util.UUID;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override @Nullable public UUID m_21805_() { return owner; }

    /** tame: the player becomes the owner. */
    public void tame(Player player) { owner = player.m_20148_(); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading an owner here sets no tamed flag; the game also marks the animal tamed when the
        // owner loads.
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
    }
}
