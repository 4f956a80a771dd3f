package com.talvevio.levelingrank.ldifficulty;

import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.config.DifficultyManagerConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Scales living entities by difficulty through attribute modifiers and persistent data. It also
 * works out XPoints for kills.
 */
public class DifficultyManager {

    /**
     * Fixed UUIDs let each apply step find and remove its own earlier modifier, so reapplying
     * replaces instead of stacking. Changing them would orphan modifiers already on entities.
     */
    private static final UUID LEVELING_HEALTH_MULT_ID = UUID.fromString("8d43f1f2-3e8d-4a1c-9a7c-111111111111");
    private static final UUID LEVELING_BOSS_ARMOR_ID = UUID.fromString("8d43f1f2-3e8d-4a1c-9a7c-333333333333");
    private static final UUID LEVELING_BOSS_TOUGHNESS_ID = UUID.fromString("8d43f1f2-3e8d-4a1c-9a7c-444444444444");

    public static double getHealthMultiplier(int difficulty) {
        return DifficultyManagerConfig.getDifficultyEntry(difficulty).getHealthMultiplier();
    }
    
    /**
     * Retorna o multiplicador de HP para BOSS baseado na dificuldade
     */
    public static double getBossHealthMultiplier(int difficulty) {
        return DifficultyManagerConfig.getDifficultyEntry(difficulty).getBossHealthMultiplier();
    }

    public static double getDamageMultiplier(int difficulty) {
        return DifficultyManagerConfig.getDifficultyEntry(difficulty).getDamageMultiplier();
    }

    /**
     * Retorna a redução de dano do mob configurada para a dificuldade especificada.
     * @param difficulty ID da dificuldade
     * @return Redução de dano (0.0 = 0%, 1.0 = 100%)
     */
    public static float getMobDamageReduction(int difficulty) {
        // The config stores whole percents. For example, 35 becomes 0.35.
        int percent = DifficultyManagerConfig.getDifficultyEntry(difficulty).getDamageReductionPercent();
        return percent / 100.0f;
    }

    public static int getMobDamageReductionPercent(int difficulty) {
        return DifficultyManagerConfig.getDifficultyEntry(difficulty).getDamageReductionPercent();
    }

    /**
     * Aplica multiplicador de dificuldade imediatamente ao spawnar o mob
     * Aplica HP e Damage multiplier (sem escala por nível do jogador)
     * 
     * @param entity Mob que está spawnando
     * @param difficulty Nível de dificuldade
     * @param isEnemy Se o mob é inimigo (recebe efeitos de poção)
     * @param isBoss Se este mob é um boss (usa multiplicador diferenciado)
     */
    public static void applyDifficultyMultiplier(
            net.minecraft.world.entity.LivingEntity entity,
            int difficulty,
            boolean isEnemy,
            boolean isBoss
    ) {
        // A negative difficulty skips everything, including the stored difficulty tag.
        if (difficulty < 0) {
            return;
        }

        // The difficulty tag is written before any stat changes, under "levelingrank_difficulty".
        entity.getPersistentData().m_128405_("levelingrank_difficulty", difficulty);

        // 1. Usar multiplicador baseado se é boss ou mob normal
        double healthMult = isBoss ? getBossHealthMultiplier(difficulty) : getHealthMultiplier(difficulty);
        applyHealthMultiplier(entity, healthMult);

        // 3. Aplicar multiplicador de dano
        applyDamageMultiplier(entity, difficulty);

        // 3.5. Boss: aplicar armor equivalente à redução percentual configurada
        if (isBoss) {
            applyBossArmorFloorFromConfiguredReduction(entity, difficulty);
        }

        // 4. Aplicar efeitos de poção se for inimigo
        if (isEnemy && entity instanceof Mob mob) {
            applyPotionEffects(mob, difficulty, isBoss);
        }
    }

    /**
     * Aplica APENAS o multiplicador de HP (sem damage, sem buffs)
     * Não aplica escala por nível do jogador, apenas HP multiplier
     */
    public static void applyHealthOnly(
            net.minecraft.world.entity.LivingEntity entity,
            int difficulty,
            double baseHealth,
            boolean isBoss
    ) {
        if (difficulty < 0) {
            return;
        }

        // baseHealth is not used here. Health always comes from the current attribute.
        double healthMult = isBoss ? getBossHealthMultiplier(difficulty) : getHealthMultiplier(difficulty);

        applyHealthMultiplier(entity, healthMult);
        // NÃO aplica damage multiplier
        // NÃO aplica potion effects
    }

    /**
     * Aplica multiplicador de saúde usando attribute modifier.
     * 
     * Se mult <= 1.0, apenas remove qualquer modifier anterior.
     */
    public static void applyHealthMultiplier(net.minecraft.world.entity.LivingEntity entity, double mult) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance healthAttr = 
            entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);

        if (healthAttr == null) {
            return;
        }

        // Remove previous multiplier modifier if it exists
        var existing = healthAttr.m_22111_(LEVELING_HEALTH_MULT_ID);
        // Removing first makes repeated calls replace the previous multiplier instead of
        // compounding it.
        if (existing != null) {
            healthAttr.m_22130_(existing);
        }

        // Se mult <= 1.0, não aplica nada (já removemos o anterior)
        if (mult <= 1.0) {
            return;
        }

        // MULTIPLY_TOTAL requires a delta relative to base value (1.0 = +100%).
        // mult=1.3 => delta=0.3 => new value = base * (1 + 0.3)
        double delta = mult - 1.0;
        var modifier = new net.minecraft.world.entity.ai.attributes.AttributeModifier(
            LEVELING_HEALTH_MULT_ID,
            "levelingrank_health_multiplier",
            delta,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        healthAttr.m_22125_(modifier);
    }

    private static void applyDamageMultiplier(net.minecraft.world.entity.LivingEntity entity, int difficulty) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance damageAttr = 
            entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);

        if (damageAttr == null) {
            return;
        }

        double mult = getDamageMultiplier(difficulty);

        // Get the original damage VALUE (raw number, not with modifiers!)
        double originalBase = damageAttr.m_22115_();
        var entityData = entity.getPersistentData();
        // The first raw damage value is saved once. Later calls scale that saved value, not an
        // already scaled one. For example, original 3.0 with mult 1.5 gives 4.5, and calling again
        // still gives 4.5.
        if (!entityData.m_128441_("levelingrank_original_attack_damage")) {
            entityData.m_128347_("levelingrank_original_attack_damage", originalBase);
        }

        // Use the stored original damage as base, multiply it
        double preservedBase = entityData.m_128459_("levelingrank_original_attack_damage");
        double newValue = preservedBase * mult;
        // This sets the raw value directly with no floor, so a mult below 1 lowers damage.
        damageAttr.m_22100_(newValue);

        // Records the last multiplier used. The value is not read back here.
        entityData.m_128347_("levelingrank_damage_multiplier_applied", mult);
    }
    
    /**
     * Boss: armor deve ser derivada da mesma redução percentual configurada para difficulty.
     */
    private static void applyBossArmorFloorFromConfiguredReduction(net.minecraft.world.entity.LivingEntity entity, int difficulty) {
        int reductionPercent = getMobDamageReductionPercent(difficulty);
        applyBossArmorFromPercent(entity, reductionPercent);
        applyBossArmorToughnessFromPercent(entity, reductionPercent);
    }
    
    private static void applyBossArmorFromPercent(net.minecraft.world.entity.LivingEntity entity, int reductionPercent) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance armorAttr = 
            entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
        
        if (armorAttr == null) {
            return;
        }
        
        var existing = armorAttr.m_22111_(LEVELING_BOSS_ARMOR_ID);
        if (existing != null) {
            armorAttr.m_22130_(existing);
        }
        
        // Target armor is a quarter of the percent. For example, 40% gives 10 armor.
        double targetArmor = estimateArmorFromFakeReductionPercent(reductionPercent);
        
        double currentArmor = armorAttr.m_22115_();
        // This only tops up to the target, measured against the raw value. A boss with 12 raw
        // armor and a target of 10 gets nothing.
        double armorToAdd = Math.max(0.0, targetArmor - currentArmor);
        
        if (armorToAdd <= 0.0) {
            return;
        }
        
        var modifier = new net.minecraft.world.entity.ai.attributes.AttributeModifier(
            LEVELING_BOSS_ARMOR_ID,
            "levelingrank_boss_armor_from_fake_reduction",
            armorToAdd,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION
        );
        
        armorAttr.m_22125_(modifier);
    }
    
    private static void applyBossArmorToughnessFromPercent(net.minecraft.world.entity.LivingEntity entity, int reductionPercent) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance toughnessAttr =
            entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22285_);

        if (toughnessAttr == null) {
            return;
        }

        var existing = toughnessAttr.m_22111_(LEVELING_BOSS_TOUGHNESS_ID);
        if (existing != null) {
            toughnessAttr.m_22130_(existing);
        }

        double targetToughness = estimateToughnessFromFakeReductionPercent(reductionPercent);

        double currentToughness = toughnessAttr.m_22115_();
        // Same top-up rule as armor. Existing raw toughness at or above the target adds nothing.
        double toughnessToAdd = Math.max(0.0, targetToughness - currentToughness);

        if (toughnessToAdd <= 0.0) {
            return;
        }

        var modifier = new net.minecraft.world.entity.ai.attributes.AttributeModifier(
            LEVELING_BOSS_TOUGHNESS_ID,
            "levelingrank_boss_toughness_from_fake_reduction",
            toughnessToAdd,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION
        );

        toughnessAttr.m_22125_(modifier);
    }

    private static double estimateArmorFromFakeReductionPercent(int reductionPercent) {

        // Zero or negative percents give no armor. 100% gives 25.
        if (reductionPercent <= 0) {
            return 0.0;
        }

        // Simplificação estável: 100% => 25 armor equivalentes.
        return reductionPercent / 4.0;
    }

    private static double estimateToughnessFromFakeReductionPercent(int reductionPercent) {
        // Below 18% gives no toughness. From there it rises linearly to 20 at 72% and is capped
        // above that. For example, 45% gives normalized 0.5 and so 10, and 50% gives 11.85, which
        // rounds to 12.
        if (reductionPercent < 18) {
            return 0.0;
        }

        // 18% => 0 toughness
        // 72% => 20 toughness
        double normalized = (reductionPercent - 18.0) / 54.0;
        return Math.min(20.0, Math.round(normalized * 20.0));
    }

    private static void applyPotionEffects(Mob mob, int difficulty, boolean isBoss) {
        // Every generated effect is added to the mob. Which effects and levels depends only on
        // difficulty and the boss flag.
        List<MobEffectInstance> effects = MobPotionEffects.generatePotionEffects(difficulty, isBoss);
        for (MobEffectInstance effect : effects) {
            mob.m_7292_(effect);
        }
    }

    /**
     * Aplica armor e toughness de boss a um boss externo, conforme a redução configurada para a dificuldade.
     */
    public static void applyBossArmorForExternalBoss(net.minecraft.world.entity.LivingEntity entity, int difficulty) {
        // Adds only the boss armor and toughness floor. HP, damage, effects and the difficulty tag
        // are not touched.
        applyBossArmorFloorFromConfiguredReduction(entity, difficulty);
    }
    
    public static void applyDifficultyStatsToMob(
            net.minecraft.world.entity.LivingEntity entity,
            int difficulty,
            double baseHealth,
            boolean isEnemy
    ) {
        // baseHealth is ignored by both overloads. This one treats the mob as a non-boss.
        applyDifficultyStatsToMob(entity, difficulty, baseHealth, isEnemy, false);
    }

    public static void applyDifficultyStatsToMob(
            net.minecraft.world.entity.LivingEntity entity,
            int difficulty,
            double baseHealth,
            boolean isEnemy,
            boolean isBoss
    ) {
        applyDifficultyMultiplier(entity, difficulty, isEnemy, isBoss);
    }

    /**
     * Calcula quantos XPoints o jogador ganha ao matar uma entidade de uma dificuldade específica
     * @param player Jogador que matou a entidade
     * @param victim Entidade morta
     * @param victimDifficulty Dificuldade da entidade morta
     * @return Quantidade de XPoints que o jogador ganha ou 0 se o jogador não puder ganhar mais pontos desse mob
     */
    public static int calculateXPoints(Player player, LivingEntity victim, int victimDifficulty) {
        // A player without the capability earns 0 points.
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY)
            .map(data -> {
                // Verifica se o jogador ainda pode ganhar pontos desse mob
                if (!data.canGainMorePoints()) {
                    return 0; // Não dá pontos se já recebeu todos necessários
                }

                CompoundTag mobData = victim.getPersistentData();
                // Health source order is the stored "levelingrank_base_health", then the entity's
                // health attribute, then 20.
                double baseHealth = 20.0;
                if (mobData.m_128441_("levelingrank_base_health")) { baseHealth = mobData.m_128459_("levelingrank_base_health");
                } else if (victim.m_21051_(Attributes.f_22276_) != null) {
                                        baseHealth = victim.m_21172_(Attributes.f_22276_);
                }

                // One point per 10 HP, floored, minimum 1. For example, 20 HP gives 2, 5 HP gives
                // 1, and 300 HP gives 30.
                int basePoints = Math.max(1, (int) Math.floor(baseHealth / 10.0));
                int difficultyBonus = switch (victimDifficulty) {
                    case 0 -> 2;
                    case 1 -> 5;
                    case 2 -> 8;
                    case 3 -> 12;
                    case 4 -> 16;
                    // Past id 4 the bonus grows by 3 per step. For example, id 16 gives 16 + 12×3
                    // = 52.
                    default -> 16 + (victimDifficulty - 4) * 3;
                };

                int calculatedPoints = basePoints + difficultyBonus;
                // The result is clamped to 3..35. A 20 HP mob at id 16 gives 2 + 52 = 54, which
                // becomes 35. For ids 0 and up the sum is always at least 3, so the floor only
                // matters for negative ids.
                calculatedPoints = Math.min(calculatedPoints, 35);

                return Math.max(calculatedPoints, 3);
            })
            .orElse(0);
    }
}
