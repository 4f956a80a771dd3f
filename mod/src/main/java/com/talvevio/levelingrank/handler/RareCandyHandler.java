/*
 * Applies the rare candy to a living entity on the server, raising its stored difficulty to the
 * player's current one. The handler passes on non-player clicks, non-living targets and other
 * items, and refuses a target that is blacklisted, carries an event-mob tag, has no resolvable
 * owner, belongs to someone else or is already at or above the player's difficulty. Otherwise it
 * rescales health and attack damage from stored base values, rewrites the persistent-data entries,
 * heals, consumes one candy and reports success. Each path past the item check ends by cancelling
 * the event with a FAIL or SUCCESS result.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import com.talvevio.levelingrank.registry.ModItems;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles the Rare Candy item interaction with mobs
 */
@Mod.EventBusSubscriber
public class RareCandyHandler {
    
    /**
     * Keys into the target's persistent data; spawn difficulty, base health and original attack
     * damage are read and then written back here, so later candies start from the same stored
     * bases.
     */
    private static final String SPAWN_DIFFICULTY_KEY = "levelingrank_spawn_difficulty";
    private static final String BASE_HEALTH_KEY = "levelingrank_base_health";
    private static final String PROCESSED_KEY = "levelingrank_processed";
    private static final String BLACKLISTED_KEY = "levelingrank_blacklisted";
    private static final String IS_ENEMY_KEY = "levelingrank_is_enemy";
    private static final String IS_BOSS_KEY = "levelingrank_is_boss";
    private static final String HEALTH_FIXED_KEY = "levelingrank_health_fixed";
    private static final String EVENT_MOB_KEY = "ChallengeEventId";
    private static final String ORIGINAL_ATTACK_DAMAGE_KEY = "levelingrank_original_attack_damage";
    
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Client-side interactions return untouched, so state changes and messages happen only on
        // the server.
        if (event.getLevel().m_5776_()) {
            return;
        }
        
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        
        // Non-living targets return without cancelling, leaving the interaction to other handlers.
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        
        ItemStack stack = event.getItemStack();
        // Wrong or empty stacks also return without cancelling, so ordinary interactions with
        // tamed mobs are unaffected.
        if (stack.m_41619_() || stack.m_41720_() != ModItems.RARE_CANDY.get()) {
            return;
        }
        
        // Check if mob is blacklisted
        if (target.getPersistentData().m_128471_(BLACKLISTED_KEY)) {
            player.m_5661_(
                Component.m_237115_("item.levelingrank.rare_candy.invalid_target")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            // Cancelling with FAIL keeps the refused click from going on to the target's own
            // interaction handling.
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        
        // Check if mob is an event mob
        if (target.getPersistentData().m_128403_(EVENT_MOB_KEY)) {
            player.m_5661_(
                Component.m_237115_("item.levelingrank.rare_candy.invalid_target")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        
        // Check if player owns the mob
        UUID ownerUUID = getOwnerUUID(target);
        // A target whose owner no lookup can resolve is treated as unowned and refused.
        if (ownerUUID == null) {
            player.m_5661_(
                Component.m_237115_("item.levelingrank.rare_candy.no_owner")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        
        // Only the resolved owner may feed the candy; any other player is refused.
        if (!ownerUUID.equals(player.m_20148_())) {
            player.m_5661_(
                Component.m_237115_("item.levelingrank.rare_candy.not_yours")
                    .m_130940_(ChatFormatting.RED),
                true
            );
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        
        // Get player's current difficulty
        int playerDifficulty = player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
            .map(ILevelDifficultyData::getCurrentDifficulty)
            .orElse(0);
        
        // Get mob's current difficulty
        int currentMobDifficulty = target.getPersistentData().m_128441_(SPAWN_DIFFICULTY_KEY) 
            ? target.getPersistentData().m_128451_(SPAWN_DIFFICULTY_KEY) 
            : 0;
        
        // Check if player's difficulty is higher than mob's
        if (playerDifficulty <= currentMobDifficulty) {
            // Equal difficulty counts as no upgrade: a player at 3 cannot feed a pet stored at 3,
            // only one stored lower. A target without a stored difficulty reads 0, and a player
            // without the capability also reads 0, so that pairing is refused.
            player.m_5661_(
                Component.m_237115_("item.levelingrank.rare_candy.no_upgrade")
                    .m_130940_(ChatFormatting.YELLOW),
                true
            );
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        
        // Apply rare candy: use player's current difficulty
        // Get mob type info
        boolean isEnemy = target.getPersistentData().m_128471_(IS_ENEMY_KEY);
        // The boss flag chooses between the boss and normal health multiplier tables below.
        boolean isBoss = target.getPersistentData().m_128471_(IS_BOSS_KEY);
            
        // Get base health from persistent data or calculate it
        double baseHealth;
        // A stored base health is preferred so every candy scales from the same number; otherwise
        // it is taken from the max-health attribute and stored below.
        if (target.getPersistentData().m_128441_(BASE_HEALTH_KEY)) {
            baseHealth = target.getPersistentData().m_128459_(BASE_HEALTH_KEY);
        } else {
            baseHealth = getBaseHealth(target);
        }
        
        // The multiplier is looked up for the player's difficulty, not stepped from the mob's, so
        // a pet stored at 1 fed by a player at 4 goes straight to the level-4 value.
        double healthMult;
        // Use player's current difficulty to apply rare candy upgrade
        if (isBoss) {
            healthMult = DifficultyManager.getBossHealthMultiplier(playerDifficulty);
        } else {
            healthMult = DifficultyManager.getHealthMultiplier(playerDifficulty);
        }
        
        // The upgraded difficulty's multiplier replaces the spawn one (a MULTIPLY_TOTAL modifier), so
        // it holds on whatever base value the pet scaling sets.
        DifficultyManager.applyHealthMultiplier(target, healthMult);
        
        // Apply damage scaling from the stored original base damage
        if (target.m_21051_(Attributes.f_22281_) != null) {
            // Damage is rebuilt from a fixed original base rather than from the current value, so
            // repeated candies do not compound.
            double originalBaseDamage;
            
            // Get or capture original base attack damage
            if (target.getPersistentData().m_128441_(ORIGINAL_ATTACK_DAMAGE_KEY)) {
                // For example, an original of 4.0 with a multiplier of 1.5 gives 6.0; a later
                // candy at multiplier 2.0 gives 8.0, not 12.0.
                originalBaseDamage = target.getPersistentData().m_128459_(ORIGINAL_ATTACK_DAMAGE_KEY);
            } else {
                // Capture original base damage (without any modifiers)
                originalBaseDamage = target.m_21172_(Attributes.f_22281_);
                // Stored only on first use, so later candies keep multiplying the very first
                // captured base.
                target.getPersistentData().m_128347_(ORIGINAL_ATTACK_DAMAGE_KEY, originalBaseDamage);
            }
            
            // Calculate and apply scaled damage from original base
            double damageMult = DifficultyManager.getDamageMultiplier(playerDifficulty);
            double scaledDamage = originalBaseDamage * damageMult;
            // This overwrites the attribute's base value; modifiers on the attribute still apply
            // on top of it.
            target.m_21051_(Attributes.f_22281_).m_22100_(scaledDamage);
        }
        
        // Update stored spawn difficulty
        target.getPersistentData().m_128405_(SPAWN_DIFFICULTY_KEY, playerDifficulty);
        
        // Update stored base health
        target.getPersistentData().m_128347_(BASE_HEALTH_KEY, baseHealth);
        
        // Mark as processed and fixed
        target.getPersistentData().m_128379_(PROCESSED_KEY, true);
        // Both flags are set after any candy, whatever they held before.
        target.getPersistentData().m_128379_(HEALTH_FIXED_KEY, true);
        
        // Heal to the new max health (at least 1.0)
        target.m_21153_((float) Math.max(1.0, target.m_21233_()));
        
        // Consume the item (if not in creative)
        if (!player.m_150110_().f_35937_) {
            // Creative-mode players keep the candy; others lose one from the held stack.
            stack.m_41774_(1);
        }
        
        // Success feedback
        player.m_5661_(
            Component.m_237115_("item.levelingrank.rare_candy.success")
                .m_130940_(ChatFormatting.GOLD),
            true
        );
        
        // Cancel the event to prevent further processing
        event.setCancellationResult(InteractionResult.SUCCESS);
        // SUCCESS plus cancellation marks the click as handled, so it goes no further.
        event.setCanceled(true);
    }
    
    /**
     * Tries the tamable interface first, then the ownable one, then reflective lookups; inside
     * each of the first two a stored UUID wins over the live owner entity.
     */
    private static UUID getOwnerUUID(Entity entity) {
        if (entity instanceof TamableAnimal tamable) {
            UUID owner = tamable.m_21805_();
            if (owner != null) {
                return owner;
            }

            // The live owner entity is only used when no UUID was stored.
            Entity ownerEntity = tamable.m_269323_();
            if (ownerEntity != null) {
                return ownerEntity.m_20148_();
            }
        }
        
        // Ownable entities that are not tamable animals are resolved the same way, UUID first.
        if (entity instanceof OwnableEntity ownable) {
            UUID owner = ownable.m_21805_();
            if (owner != null) {
                return owner;
            }

            Entity ownerEntity = ownable.m_269323_();
            if (ownerEntity != null) {
                return ownerEntity.m_20148_();
            }
        }
        
        // Try reflection-based owner resolution for modded taming APIs.
        UUID reflectedOwner = tryResolveOwnerByReflection(entity);
        if (reflectedOwner != null) {
            return reflectedOwner;
        }
        
        return null;
    }

    /**
     * Probes public no-argument methods by name in a fixed order and returns the first UUID found,
     * or null when all of them fail.
     */
    private static UUID tryResolveOwnerByReflection(Entity entity) {
        UUID uuid = invokeUuidMethod(entity, "getOwnerUUID");
        if (uuid != null) {
            return uuid;
        }

        uuid = invokeUuidMethod(entity, "getOwnerId");
        if (uuid != null) {
            return uuid;
        }

        // This probe accepts a Player, a raw UUID or any other Entity as the return value.
        uuid = invokePlayerMethod(entity, "getPlayer");
        if (uuid != null) {
            return uuid;
        }

        uuid = invokeEntityMethod(entity, "getOwner");
        if (uuid != null) {
            return uuid;
        }

        uuid = invokeEntityMethod(entity, "getPlayerOwner");
        if (uuid != null) {
            return uuid;
        }

        return null;
    }

    private static UUID invokeUuidMethod(Entity entity, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included; a missing method,
            // access failure or exception thrown by the call all fall to the catch and give null.
            Method method = entity.getClass().getMethod(methodName);
            Object result = method.invoke(entity);
            // A method that exists but returns something other than a UUID is treated as no owner.
            return result instanceof UUID ? (UUID) result : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static UUID invokePlayerMethod(Entity entity, String methodName) {
        try {
            Method method = entity.getClass().getMethod(methodName);
            Object result = method.invoke(entity);
            if (result instanceof Player player) {
                return player.m_20148_();
            }
            if (result instanceof UUID uuid) {
                return uuid;
            }
            // Non-player entities still yield their UUID, so an owner that is another mob counts.
            if (result instanceof Entity ownerEntity) {
                return ownerEntity.m_20148_();
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static UUID invokeEntityMethod(Entity entity, String methodName) {
        try {
            Method method = entity.getClass().getMethod(methodName);
            Object result = method.invoke(entity);
            if (result instanceof Entity ownerEntity) {
                return ownerEntity.m_20148_();
            }
            // Entity results give their UUID; a direct UUID result is also accepted.
            return result instanceof UUID ? (UUID) result : null;
        } catch (Exception ignored) {
            return null;
        }
    }
    
    /**
     * Gets the entity's base health without addition modifiers
     */
    private static double getBaseHealth(LivingEntity entity) {
        // First try persistent data
        if (entity.getPersistentData().m_128441_(BASE_HEALTH_KEY)) {
            // A stored value is returned as stored, with no lower bound applied.
            return entity.getPersistentData().m_128459_(BASE_HEALTH_KEY);
        }
        
        // Entities without a max-health attribute get 1.0, matching the floor used below.
        if (entity.m_21051_(Attributes.f_22276_) == null) {
            return 1.0;
        }
        
        // Get the mob's base health from attributes: the base value holds no modifiers
        double baseValue = entity.m_21172_(Attributes.f_22276_);
        
        // Never return less than 1.0
        return Math.max(baseValue, 1.0);
    }
}
