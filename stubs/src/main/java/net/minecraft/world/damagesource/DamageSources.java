// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources): not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

import javax.annotation.Nullable;

/** The damage sources a run uses (Level.damageSources()). */
public class DamageSources {
    public static final DamageType GENERIC = new DamageType("generic"), GENERIC_KILL = new DamageType("genericKill"),
            MOB_ATTACK = new DamageType("mob"), PLAYER_ATTACK = new DamageType("player"), ARROW = new DamageType("arrow"),
            EXPLOSION = new DamageType("explosion", DamageTypeTags.f_268415_),
            PLAYER_EXPLOSION = new DamageType("explosion.player", DamageTypeTags.f_268415_);

    /**
     * Makes a new source on each call; the game's DamageSources builds fixed sources such as
     * generic once and hands back that same one.
     */
    public DamageSource generic() { return new DamageSource(GENERIC); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity shooter) { return new DamageSource(ARROW, arrow, shooter); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(causing instanceof Player ? PLAYER_EXPLOSION : EXPLOSION, direct, causing);
    }
}
