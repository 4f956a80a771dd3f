// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Mob): not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    @Override protected int getExperienceReward() { return xpReward; }

    /** doHurtTarget: a melee hit for the mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        // Only attack damage counts here; the game also adds enchantment damage, fire aspect and
        // attack knockback.
        return target.m_6469_(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
