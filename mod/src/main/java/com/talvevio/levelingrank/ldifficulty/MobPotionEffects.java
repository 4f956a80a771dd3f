/*
 * Builds a random list of long-lasting potion effects for a mob from the per-difficulty settings
 * in DifficultyManagerConfig. Bosses always roll their effect count and levels from the boss
 * settings and may get one extra effect from the attributecore mod. Other mobs must first pass a
 * percentage chance, then roll from the normal-mob settings. Effects are drawn without repetition
 * from a freshly built pool of configured ids that resolve in the Forge registry, so ids the
 * registry lacks are skipped.
 */
package com.talvevio.levelingrank.ldifficulty;

import com.talvevio.levelingrank.config.DifficultyManagerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class MobPotionEffects {

    /**
     * Duration in ticks, about 13.9 hours at 20 ticks per second.
     */
    private static final int EFFECT_DURATION = 999999;

    /**
     * Returns the configured normal-mob bounds as stored, without the clamping that
     * addNormalMobEffects applies.
     */
    public static int[] getEffectCountRange(int difficulty) {
        DifficultyManagerConfig.DifficultyEntry entry = DifficultyManagerConfig.getDifficultyEntry(difficulty);
        return new int[]{entry.getNormalMobsEffectMin(), entry.getNormalMobsEffectMax()};
    }

    public static List<MobEffectInstance> generatePotionEffects(int difficulty, boolean isBoss) {
        List<MobEffectInstance> effects = new ArrayList<>();

        // A negative difficulty returns the empty list before any config lookup.
        if (difficulty < 0) {
            return effects;
        }

        DifficultyManagerConfig.DifficultyEntry entry = DifficultyManagerConfig.getDifficultyEntry(difficulty);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        if (isBoss) {
            addBossEffects(effects, entry, random);
            addForcedAttributeCoreEffectIfNeeded(effects, random);
            return effects;
        }

        // nextInt(100) yields 0 to 99, so a chance of 30 passes about 30% of the time; 100 or more
        // always passes, and 0 or less never does.
        if (random.nextInt(100) >= entry.getNormalMobsEffectChance()) {
            return effects;
        }

        addNormalMobEffects(effects, entry, random);
        return effects;
    }

    private static void addNormalMobEffects(List<MobEffectInstance> effects,
                                            DifficultyManagerConfig.DifficultyEntry entry,
                                            ThreadLocalRandom random) {
        List<MobEffect> pool = getAllowedEffectsPool();

        // Bounds are repaired rather than rejected: a negative min becomes 0, and a max below min
        // becomes min. With min 1 and max 3, numEffects is 1 + nextInt(3), so 1 to 3, then capped
        // at the pool size.
        int minEffects = Math.max(0, entry.getNormalMobsEffectMin());
        int maxEffects = Math.max(minEffects, entry.getNormalMobsEffectMax());
        int numEffects = minEffects + random.nextInt(Math.max(1, maxEffects - minEffects + 1));
        numEffects = Math.min(numEffects, pool.size());

        // Levels are 1-based here; min 2 and max 4 roll 2 to 4 independently for each effect.
        int minLevel = Math.max(1, entry.getNormalMobsEffectMinLevel());
        int maxLevel = Math.max(minLevel, entry.getNormalMobsEffectMaxLevel());

        for (int i = 0; i < numEffects && !pool.isEmpty(); i++) {
            int index = random.nextInt(pool.size());
            // Removing the drawn effect keeps one mob from getting the same effect twice from this
            // pool.
            MobEffect effect = pool.remove(index);

            int level = minLevel + random.nextInt(Math.max(1, maxLevel - minLevel + 1));
            level = Math.max(1, level);

            // MobEffectInstance takes a 0-based amplifier, hence level - 1; the flags make the
            // effect non-ambient with visible particles.
            effects.add(new MobEffectInstance(effect, EFFECT_DURATION, level - 1, false, true));
        }
    }

    private static void addBossEffects(List<MobEffectInstance> effects,
                                       DifficultyManagerConfig.DifficultyEntry entry,
                                       ThreadLocalRandom random) {
        // Same rolling as addNormalMobEffects, driven by the boss count and level settings.
        List<MobEffect> pool = getAllowedEffectsPool();

        int minEffects = Math.max(0, entry.getBossEffectMin());
        int maxEffects = Math.max(minEffects, entry.getBossEffectMax());
        int numEffects = minEffects + random.nextInt(Math.max(1, maxEffects - minEffects + 1));
        numEffects = Math.min(numEffects, pool.size());

        int minLevel = Math.max(1, entry.getBossEffectMinLevel());
        int maxLevel = Math.max(minLevel, entry.getBossEffectMaxLevel());

        for (int i = 0; i < numEffects && !pool.isEmpty(); i++) {
            int index = random.nextInt(pool.size());
            MobEffect effect = pool.remove(index);

            int level = minLevel + random.nextInt(Math.max(1, maxLevel - minLevel + 1));
            level = Math.max(1, level);

            effects.add(new MobEffectInstance(effect, EFFECT_DURATION, level - 1, false, true));
        }
    }

    private static void addForcedAttributeCoreEffectIfNeeded(List<MobEffectInstance> effects, ThreadLocalRandom random) {
        if (!DifficultyManagerConfig.isBossForceAttributeCoreEffectEnabled()) {
            return;
        }

        MobEffect forcedCore = getRandomAttributeCoreEffect(random);
        if (forcedCore == null) {
            return;
        }

        // The forced effect has amplifier 0 and is appended on top of the rolled count.
        effects.add(new MobEffectInstance(forcedCore, EFFECT_DURATION, 0, false, true));
    }

    /**
     * Built anew on each call because the callers remove drawn effects from it; unknown ids and
     * duplicates are dropped.
     */
    private static List<MobEffect> getAllowedEffectsPool() {
        List<MobEffect> result = new ArrayList<>();
        for (ResourceLocation id : DifficultyManagerConfig.getAllowedEffectIds()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect != null && !result.contains(effect)) {
                result.add(effect);
            }
        }
        return result;
    }

    private static MobEffect getRandomAttributeCoreEffect(ThreadLocalRandom random) {
        // Returns null when the attributecore mod is not loaded or none of its configured ids
        // resolve; otherwise it picks one uniformly.
        if (!ModList.get().isLoaded("attributecore")) {
            return null;
        }

        List<MobEffect> available = new ArrayList<>();
        for (ResourceLocation id : DifficultyManagerConfig.getAttributeCoreEffectIds()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect != null && !available.contains(effect)) {
                available.add(effect);
            }
        }

        if (available.isEmpty()) {
            return null;
        }

        return available.get(random.nextInt(available.size()));
    }
}
