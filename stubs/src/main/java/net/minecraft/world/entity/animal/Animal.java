// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Animal): not the game's code.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override protected int getExperienceReward() { return 1 + m_217043_().m_188503_(3); }
}
