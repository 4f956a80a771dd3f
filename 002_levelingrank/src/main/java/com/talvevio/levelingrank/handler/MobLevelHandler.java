package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.events.DailyXPBonusHandler;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncMobLevelS2CPacket;
import com.talvevio.levelingrank.sound.ModSounds;
import com.talvevio.levelingrank.util.AFKTracker;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class MobLevelHandler {

    private static final JsonRestrictionUtil.RestrictionData ENTITY_LEVELS_DATA = JsonRestrictionUtil.forType("entity");
    private static final Random LEVEL_RANDOM = new Random();

    private static boolean isLevelledMob(LivingEntity entity) {
        if (entity instanceof Player) return false;
        String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        if (LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId)) {
            return false;
        }
        return true;
    }
    // ЭТОТ ХЕЛПЕР БУДЕТ ПРОВЕРЯТЬ JSON САМОСТОЯТЕЛЬНО
    private static boolean isBossFromJson(String entityId) {
        // The "boss" value counts when it is a Boolean or any value whose text reads "true" in any
        // case. Any other value, a missing key or an entry that is not a Map gives false.
        Object data = ENTITY_LEVELS_DATA.items.get(entityId);
        if (data instanceof java.util.Map) {
            java.util.Map<?, ?> m = (java.util.Map<?, ?>) data;
            if (m.containsKey("boss")) {
                Object bossObj = m.get("boss");
                if (bossObj instanceof Boolean) return (Boolean) bossObj;
                return Boolean.parseBoolean(bossObj.toString());
            }
        }
        return false;
    }


    /**
     * Blacklisted ids never give XP, even when they are Monsters or listed in the JSON. Anything
     * else gives XP only if it is a Monster or its id is a key in the entity JSON.
     */
    private static boolean canGiveXP(LivingEntity entity) {
        // Если моб в черном списке, он НИКОГДА не дает опыт.
        String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        if (LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId)) {
            return false;
        }
        // Враждебные мобы и мобы из JSON дают опыт.
        return isHostileMob(entity) || ENTITY_LEVELS_DATA.items.containsKey(entityId);
    }

    private static boolean isHostileMob(LivingEntity entity) {
        return entity instanceof Monster;
    }

    /**
     * Worked example: JSON min 5, JSON max 30, config max 100. A strongest player at 20 gives
     * candidate min(25, 30) = 25. A player at 8 gives 8. A player at 3 gives 5, because the JSON
     * minimum wins.
     */
    private static int getFinalMobLevel(LivingEntity mob, ServerLevel serverLevel) {
        String key = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        Object rangeObj = ENTITY_LEVELS_DATA.items.get(key);
        int minLvl = 1;
        int maxLvl = LevelingRankConfig.getMaxLevel();

        // Чтение min/max из JSON
        if (rangeObj instanceof Map<?, ?> rangeMap) {
            if (rangeMap.containsKey("min")) {
                Object minObj = rangeMap.get("min");
                try {
                    // Text values are parsed as a double and truncated, so "7.9" becomes 7.
                    // Unparseable text falls back to 1.
                    minLvl = minObj instanceof Number ? ((Number) minObj).intValue() : (int) Double.parseDouble(minObj.toString());
                } catch (Exception ignored) { minLvl = 1; }
            }
            if (rangeMap.containsKey("max")) {
                Object maxObj = rangeMap.get("max");
                try {
                    int jsonMax = maxObj instanceof Number ? ((Number) maxObj).intValue() : (int) Double.parseDouble(maxObj.toString());
                    // A JSON max can only lower the config cap, never raise it.
                    maxLvl = Math.min(LevelingRankConfig.getMaxLevel(), jsonMax);
                } catch (Exception ignored) { maxLvl = LevelingRankConfig.getMaxLevel(); }
            }
        }

        // 1. Радиус поиска игроков вокруг моба
        double searchRadius = 64.0D;
        // Players within searchRadius are checked first. The nearest player anywhere in the level
        // only counts when this list is empty.
        List<ServerPlayer> nearbyPlayers = serverLevel.m_45976_(ServerPlayer.class, mob.m_20191_().m_82400_(searchRadius));

        // Starting from minLvl means players below the JSON minimum never pull the level under it.
        int strongestNearby = minLvl; // Начальное значение - минимальный уровень из JSON

        // 2. Если игроки рядом нашлись, ищем самого сильного из них.
        if (!nearbyPlayers.isEmpty()) {
            for (ServerPlayer player : nearbyPlayers) {
                int lvl = getPlayerLevel(player);
                if (lvl > strongestNearby) {
                    strongestNearby = lvl;
                }
            }
        } else {
            // 3. Если рядом никого нет, берём ближайшего игрока в измерении.
            List<ServerPlayer> dimPlayers = serverLevel.m_6907_();
            // With no players in the level, nearestPlayer stays null and the level comes from
            // minLvl alone.
            double minDist = Double.MAX_VALUE;
            ServerPlayer nearestPlayer = null;
            BlockPos mobPos = mob.m_20183_();
            for (ServerPlayer player : dimPlayers) {
                double dist = player.m_20183_().m_123331_(mobPos);
                if (dist < minDist) {
                    minDist = dist;
                    nearestPlayer = player;
                }
            }
            if (nearestPlayer != null) {
                int lvl = getPlayerLevel(nearestPlayer);
                if (lvl > strongestNearby) {
                    strongestNearby = lvl;
                }
            }
        }

        // До 10 уровня - как у игрока, выше - до +5 к уровню игрока, в пределах min/max
        int candidate;
        // Up to player level 10, mobs match the player exactly. Above that, they can be up to 5
        // levels higher.
        if (strongestNearby <= 10) {
            candidate = strongestNearby;
        } else {
            int maxOverPlayer = strongestNearby + 5;
            candidate = Math.min(maxOverPlayer, maxLvl);
        }
        // If the JSON min is above maxLvl, the outer max lets min win, so the result can exceed
        // the cap.
        int finalLevel = Math.max(minLvl, Math.min(candidate, maxLvl));

        // Шанс на усиленного моба
        boolean canBePowerful = (mob instanceof net.minecraft.world.entity.monster.Monster && strongestNearby > 10);
        boolean isPowerful = false;
        if (canBePowerful && LEVEL_RANDOM.nextInt(8) == 0) {
            int enchantBonus = 1 + LEVEL_RANDOM.nextInt(4);
            int powerfulCap = strongestNearby + 6;
            finalLevel = Math.min(Math.min(powerfulCap, maxLvl), finalLevel + enchantBonus);
            isPowerful = true;
        }
        // The powerful flag is overwritten on every roll. The special-elite flag is only ever set
        // to true, never cleared.
        mob.getPersistentData().m_128379_("levelingrank_is_powerful", isPowerful);
        boolean isSpecial = false;
        // 30% of powerful mobs become special elites, which doubles their kill XP in onMobDeath.
        if (isPowerful && LEVEL_RANDOM.nextInt(100) < 30) {
            isSpecial = true;
            mob.getPersistentData().m_128379_("levelingrank_is_special_elite", true);
        }
        return finalLevel;
    }

    /**
     * A player without the level capability counts as level 1.
     */
    private static int getPlayerLevel(Player player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }

    private static int getMobLevel(LivingEntity mob) {
        return mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }

    @SubscribeEvent
    public static void onPlayerAttackMob(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
            // Only hits whose source is a Player are recorded. Blacklisted mobs and players are
            // not tracked.
            if (event.getSource().m_7639_() instanceof Player player) {
            if (!(event.getEntity() instanceof LivingEntity)) return;
            LivingEntity mob = (LivingEntity) event.getEntity();
            if (!isLevelledMob(mob)) return;

            // Запоминаем, кто напал
            if (!mob.m_9236_().m_5776_() && player instanceof ServerPlayer) {
                // Attackers are stored as one ';'-joined UUID string in persistent data. A UUID is
                // only appended if it is not already there.
                List<String> attackers = new ArrayList<>();
                // Если тег уже есть, загружаем список
                if (mob.getPersistentData().m_128441_("levelingrank_attackers")) {
                    String current = mob.getPersistentData().m_128461_("levelingrank_attackers");
                    if (!current.isEmpty()) {
                        attackers.addAll(Arrays.asList(current.split(";")));
                    }
                }
                // Добавляем нового атакующего, если его еще нет
                String uuid = player.m_20148_().toString();
                if (!attackers.contains(uuid)) {
                    attackers.add(uuid);
                    // Сохраняем обновленный список
                    mob.getPersistentData().m_128359_("levelingrank_attackers", String.join(";", attackers));
                }
                // Every player hit moves the timeout to 6000 ticks ahead, so each hit restarts the
                // window. The last-hit tick also blocks regen for 1200 ticks.
                mob.getPersistentData().m_128405_("levelingrank_last_hit_tick", mob.f_19797_);
                mob.getPersistentData().m_128405_("levelingrank_attackers_timeout", mob.f_19797_ + 6000);
            }
        }
    }

    public static boolean shouldShowLevelName(LivingEntity entity) {
        // Проверка на "не игрок" и основную валидность моба
        return isLevelledMob(entity);
    }

    @SubscribeEvent
    public static void onMobTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity mob = event.getEntity();
        if (mob instanceof Player) return;

        // Только на сервере, раз в секунду
        // Нас интересуют только животные с владельцем
        if (mob.m_9236_().m_5776_() || mob.f_19797_ % 20 != 0) return;

        // Every 20 ticks, a tamed animal with a player owner has its base max health forced to
        // baseHp * (1 + scale * ownerLevel). Example: base 20, scale 0.05, owner level 10 gives
        // 30.
        if (mob instanceof TamableAnimal tamable && tamable.m_269323_() instanceof Player owner) {
            // Узнаем уровень ИГРОКА-ХОЗЯИНА
            int ownerLevel = getPlayerLevel(owner);

            // Получаем настройки из конфига
            final double scale = LevelingRankConfig.LIFE_BONUS_SCALE.get();

            // Получаем "базовое" здоровье из тега (записывается при спавне)
            double baseHp = mob.getPersistentData().m_128459_("levelingrank_base_health");
            // A missing tag reads as 0, so both that and a stored value of 1 or less fall back to
            // 20.
            if (baseHp <= 1.0) {
                // Если тега нет, берем 20
                baseHp = 20.0;
            }

            // Пересчитываем здоровье по формуле
            double expectedHp = baseHp * (1.0 + (scale * ownerLevel));

            AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
            if (healthAttr != null) {
                // Если базовое максимальное здоровье отличается от ожидаемого - корректируем
                if (Math.abs(healthAttr.m_22115_() - expectedHp) > 0.1) {
                    // The full heal only happens when the value actually changes by more than 0.1.
                    // It does not run every second.
                    healthAttr.m_22100_(expectedHp);
                    mob.m_21153_((float)expectedHp); // Сразу лечим до нового максимума
                }
            }
        }
    }


    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity mob = event.getEntity();
        if (!canGiveXP(mob)) return;

        ResourceLocation mobKey = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        String mobId = (mobKey != null) ? mobKey.toString() : "unknown";

        Set<String> attackers = new HashSet<>();
        if (mob.getPersistentData().m_128441_("levelingrank_attackers")) {
            String attStr = mob.getPersistentData().m_128461_("levelingrank_attackers");
            if (!attStr.isEmpty()) {
                attackers.addAll(Arrays.asList(attStr.split(";")));
            }
        }

        // A timeout of 0 means no player hit was ever recorded, so no expiry applies. Example:
        // last hit at tick 1000 sets the timeout to 7000, so a death at 7001 clears the tags and
        // pays nothing.
        int timeout = mob.getPersistentData().m_128451_("levelingrank_attackers_timeout");
        if (mob.f_19797_ > timeout && timeout != 0) {
            mob.getPersistentData().m_128473_("levelingrank_attackers");
            mob.getPersistentData().m_128473_("levelingrank_attackers_timeout");
            return;
        }
        if (attackers.isEmpty()) return;

        // The spawn-time tag is preferred, and the JSON covers mobs that never received it.
        boolean isBoss = mob.getPersistentData().m_128471_("levelingrank_is_boss");
        if (!isBoss) {
            isBoss = isBossFromJson(mobId);
        }

        boolean isSpecialElite = mob.getPersistentData().m_128471_("levelingrank_is_special_elite");
        double baseXp = LevelingRankConfig.getMobKillXPBase();

        // Берём итоговое максимальное здоровье с учётом модификаторов
        double maxHpFinal = mob.m_21233_();
        double lifeFactor = maxHpFinal / 20.0;
        double hpScale = LevelingRankConfig.HP_XP_SCALE.get();
        double lifeBonusXp = lifeFactor * hpScale;

        double dailyMultiplier = DailyXPBonusHandler.getCurrentXPMultiplier();
        ResourceLocation dimId = mob.m_9236_().m_46472_().m_135782_();
        double dimensionMultiplier = LevelingRankConfig.getDimensionXPBonusMap()
                .getOrDefault(dimId.toString(), 1.0);

        int mobLevel = getMobLevel(mob);

        for (String attackerUUID : attackers) {
            Player player = mob.m_9236_().m_46003_(UUID.fromString(attackerUUID));
            // Attackers that resolve to no ServerPlayer are skipped and get nothing.
            if (player == null || !(player instanceof ServerPlayer)) continue;
            ServerPlayer serverPlayer = (ServerPlayer) player;

            // Players flagged AFK by movement get nothing from ordinary mobs, but still get XP
            // from bosses.
            if (LevelingRankConfig.ENABLE_AFK_TRACKER.get()) {
                boolean afkByMove = AFKTracker.isPlayerAFK_Movement(serverPlayer);
                if (afkByMove && !isBoss) {
                    continue;
                }
            }

            int playerLevel = getPlayerLevel(player);
            double levelFactor;

            // Множитель опыта по разнице уровней
            int levelDiff = mobLevel - playerLevel; // Разница в уровнях

            // Example: mob 15 vs player 10 gives 1.40, and a gap of 10 or more caps at 1.80. Mob 5
            // vs player 10 gives 0.50, and a gap of -7 or worse floors at 0.30.
            if (levelDiff >= 0) {
                // Если мы убиваем равного или более сильного моба:
                // +8% за каждый уровень, максимум +80%
                levelFactor = 1.0 + Math.min(levelDiff * 0.08, 0.80);
            } else {
                // Если убиваем более слабого моба:
                // -10% за каждый уровень, минимум 30% опыта
                levelFactor = 1.0 + Math.max(levelDiff * 0.10, -0.70); // (1.0 - 0.7 = 0.3)
            }

            // Example: base 10, life bonus 10, daily 1.0, dimension 1.5, factor 1.4 gives 42. A
            // boss gives 84, and a boss that is also a special elite gives 168. Any fraction is
            // rounded up.
            double totalXp = (baseXp + lifeBonusXp) * dailyMultiplier * dimensionMultiplier * levelFactor;

            if (isBoss) totalXp *= 2.0;
            if (isSpecialElite) totalXp *= 2.0;
            int finalXp = (int) Math.ceil(totalXp);

            player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(levelData -> {
                int beforeLevel = levelData.getLevel();
                levelData.addXP(finalXp);
                levelData.tryLevelUp();

                // The sound plays only if tryLevelUp raised the level, but the sync is always
                // sent.
                if (levelData.getLevel() > beforeLevel) {
                    serverPlayer.m_6330_(ModSounds.LEVEL_UP_CUSTOM.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                ModNetworkHandler.syncLevelData(serverPlayer, levelData);
            });
        }
        // Only the attacker list is removed here. The timeout and last-hit tags stay on the mob.
        mob.getPersistentData().m_128473_("levelingrank_attackers");
    }

    @SubscribeEvent
    public static void onMobSpawn(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity mob)) return;
        if (mob instanceof Player || event.getLevel().m_5776_()) return;

        String entityId = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(levelData -> {
            int finalLevel;

            // Определяем уровень
            if (event.loadedFromDisk()) {
                // Если моб загружен из мира, мы НЕ ГЕНЕРИРУЕМ новый уровень,
                // а берём уже сохранённый.
                finalLevel = levelData.getLevel();
                // A stored level of 0 or less is used as 1 for this join, but it is not written
                // back.
                if (finalLevel <= 0) { // На всякий случай
                    finalLevel = 1;
                }
            } else {
                // Если моб заспавнен впервые, генерируем уровень.
                Level level = event.getLevel();
                finalLevel = (level instanceof ServerLevel serverLevel) ? getFinalMobLevel(mob, serverLevel) : 1;
                levelData.setLevel(finalLevel); // ЗАПИСЫВАЕМ НОВЫЙ УРОВЕНЬ
                // Only freshly spawned mobs get a new level and zero XP. Reloaded mobs keep
                // theirs.
                levelData.setXP(0);
            }

            // Синхронизируем данные (на всякий случай)
            Level level = event.getLevel();
            if (level instanceof ServerLevel serverLevel) {
                ModNetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mob),
                        new SyncMobLevelS2CPacket(mob.m_19879_(), finalLevel));
            }

            // Сразу считываем и записываем флаг босса
            boolean isBoss = isBossFromJson(entityId);
            // The boss flag is rewritten from the JSON on every join, so JSON edits apply when the
            // mob is next loaded.
            mob.getPersistentData().m_128379_("levelingrank_is_boss", isBoss);

            // Запоминаем "чистое" здоровье, пока оно не изменено нашими бонусами.
            AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
            // The base values are captured only once, on the first join. Later joins keep the
            // stored tag even after our modifiers exist.
            if (healthAttr != null && !mob.getPersistentData().m_128441_("levelingrank_base_health")) {
                // Мы рассчитываем "чистое" здоровье, отнимая от базового значения ВСЕ модификаторы
                double vanillaBase = healthAttr.m_22115_();
                if (!healthAttr.m_22122_().isEmpty()) {
                    vanillaBase -= healthAttr.m_22122_().stream().mapToDouble(AttributeModifier::m_22218_).sum();
                }
                mob.getPersistentData().m_128347_("levelingrank_base_health", vanillaBase);
            }


            AttributeInstance attAttr = mob.m_21051_(Attributes.f_22281_);
            if (attAttr != null && !mob.getPersistentData().m_128441_("levelingrank_base_attack")) {
                double vanillaBase = attAttr.m_22115_();
                if (!attAttr.m_22122_().isEmpty()) {
                    vanillaBase -= attAttr.m_22122_().stream().mapToDouble(AttributeModifier::m_22218_).sum();
                }
                mob.getPersistentData().m_128347_("levelingrank_base_attack", vanillaBase);
            }

            // ★★★ ПРИМЕНЯЕМ ВСЕ БОНУСЫ В ЭТОМ ЖЕ ТИКЕ СПАВНА ★★★
            applyAllBonuses(mob, finalLevel, isBoss);

            if (mob instanceof Monster) { // Применяем ТОЛЬКО к враждебным мобам
                AttributeInstance armorAttr = mob.m_21051_(ModAttributes.ARMOR_SCORE.get());
                AttributeInstance pierceAttr = mob.m_21051_(ModAttributes.PIERCE.get()); // Получаем Пробитие

                if (armorAttr != null && pierceAttr != null) {
                    // Уровень ограничен 200; 17 очков брони за уровень.
                    int cappedLevel = Math.min(finalLevel, 200);
                    double finalArmorScore = 17.0D * cappedLevel;

                    // 148 пробития за уровень.
                    double finalPierce = 148.0D * cappedLevel;

                    // Name-based UUIDs are the same on every run, so removing and then adding
                    // replaces the previous modifier on each join instead of stacking another.
                    UUID armorScoreUUID = UUID.nameUUIDFromBytes("levelingrank_armor_score_bonus".getBytes());
                    UUID pierceUUID = UUID.nameUUIDFromBytes("levelingrank_pierce_bonus".getBytes());

                    // Убираем старые модификаторы если они есть (для надежности)
                    AttributeModifier oldArmor = armorAttr.m_22111_(armorScoreUUID);
                    if (oldArmor != null) armorAttr.m_22130_(oldArmor);

                    AttributeModifier oldPierce = pierceAttr.m_22111_(pierceUUID);
                    if (oldPierce != null) pierceAttr.m_22130_(oldPierce);

                    // Добавляем НОВЫЕ модификаторы
                    armorAttr.m_22125_(new AttributeModifier(armorScoreUUID, "levelingrank_armor_score_bonus", finalArmorScore, AttributeModifier.Operation.ADDITION));
                    pierceAttr.m_22125_(new AttributeModifier(pierceUUID, "levelingrank_pierce_bonus", finalPierce, AttributeModifier.Operation.ADDITION));
                }
            }
        });
    }

    @SubscribeEvent
    public static void onMobFirstTick(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob instanceof Player || mob.m_9236_().m_5776_()) return;

        // Хилим моба до максимума ОДИН РАЗ на первом тике жизни.
        if (mob.f_19797_ == 1) {
            AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
            if (maxHealth != null && mob.m_21223_() < maxHealth.m_22135_()) {
                mob.m_21153_((float) maxHealth.m_22135_());
            }
        }
    }

        // Применяет бонусы к здоровью и атаке по уровню моба
    private static void applyAllBonuses(LivingEntity mob, int level, boolean isBoss) {
        // ★★★ ПРОВЕРКА ЧЕРНОГО СПИСКА ★★★
        String entityId = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        // Blacklisted ids keep vanilla health but still receive the attack bonus.
        boolean skipLifeBonus = LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId);

        // Бонус к здоровью
        if (!skipLifeBonus) {
            AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
            if (healthAttr != null) {
                UUID hpModId = UUID.nameUUIDFromBytes("levelingrank_hp_bonus".getBytes());
                AttributeModifier oldHpMod = healthAttr.m_22111_(hpModId);
                if (oldHpMod != null) healthAttr.m_22130_(oldHpMod);

                double baseHp = mob.getPersistentData().m_128459_("levelingrank_base_health");
                // Example: base 20, scale 0.1, level 10 gives +20 health, added on top of the
                // base.
                if (baseHp <= 1.0) baseHp = 20.0;
                double lifeScale = isBoss ? LevelingRankConfig.LIFE_BONUS_SCALE_BOSS.get() : LevelingRankConfig.LIFE_BONUS_SCALE.get();
                double bonusHp = baseHp * lifeScale * level;

                healthAttr.m_22125_(new AttributeModifier(hpModId, "levelingrank_hp_bonus", bonusHp, AttributeModifier.Operation.ADDITION));
                mob.m_5634_((float) healthAttr.m_22135_());
            }
        }

        // Бонус к атаке (если включен)
        if (LevelingRankConfig.ENABLE_ATTACK_BONUS.get()) {
            AttributeInstance attackAttr = mob.m_21051_(Attributes.f_22281_);
            if (attackAttr != null) {
                UUID atkModId = UUID.nameUUIDFromBytes("levelingrank_attack_bonus".getBytes());
                AttributeModifier oldAtkMod = attackAttr.m_22111_(atkModId);
                if (oldAtkMod != null) attackAttr.m_22130_(oldAtkMod);

                // A missing tag reads as 0, which makes the bonus 0. Bosses get an extra 50% of
                // base attack. Example: base 4, scale 0.05, level 20 gives +4, or +6 for a boss.
                double baseAttack = mob.getPersistentData().m_128459_("levelingrank_base_attack");
                double attackScale = LevelingRankConfig.ATTACK_BONUS_SCALE.get();
                double bonusAttack = baseAttack * attackScale * level;
                if (isBoss) bonusAttack += baseAttack * 0.5;

                attackAttr.m_22125_(new AttributeModifier(atkModId, "levelingrank_attack_bonus", bonusAttack, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        // Bosses ignore knockback completely. Other levelled mobs take half strength, and
        // blacklisted mobs take full strength.
        boolean isBoss = entity.getPersistentData().m_128471_("levelingrank_is_boss");
        if (!isBoss) {
            String entityId = entity.m_6095_().m_204041_().m_205785_().m_135782_().toString();
            isBoss = isBossFromJson(entityId);
        }

        if (isBoss) {
            event.setCanceled(true);
        } else if (isLevelledMob(entity)) {
            float effectiveness = 0.5f;
            event.setStrength(event.getStrength() * effectiveness);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
    }

    // Регистрирует движение игрока для AFK-трекера, на сервере каждый тик
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;
        // Checking the phase makes movement register once per tick rather than twice.
        if (event.phase != TickEvent.Phase.START) return;

        // Если в конфиге выключена AFK-система, можно не тратить ресурсы
        if (LevelingRankConfig.ENABLE_AFK_TRACKER.get()) {
            AFKTracker.registerMovement(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onAnimalTame(net.minecraftforge.event.entity.living.AnimalTameEvent event) {
        LivingEntity animal = event.getAnimal();
        if (animal.m_9236_().m_5776_()) return;

        if (animal instanceof TamableAnimal tamable && tamable.m_269323_() instanceof Player owner) {

            // Узнаем уровень игрока-хозяина
            int ownerLevel = getPlayerLevel(owner);

            // Получаем настройки из конфига
            final double scale = LevelingRankConfig.LIFE_BONUS_SCALE.get();

            // Берём базовое значение максимального здоровья
            AttributeInstance healthAttr = animal.m_21051_(Attributes.f_22276_);
            // With no health attribute, the formula uses 20. onMobTick then keeps the value in
            // line every second.
            double baseHp = healthAttr != null ? healthAttr.m_22115_() : 20.0D;

            // Рассчитываем итоговое здоровье по НАШЕЙ формуле
            double finalHp = baseHp * (1.0 + (scale * ownerLevel));

            // Устанавливаем новое базовое значение для здоровья и лечим до полного
            if (healthAttr != null) {
                healthAttr.m_22100_(finalHp);
            }
            animal.m_21153_((float) finalHp);
        }
    }

    // Запоминаем тик последнего урона от любого источника
    @SubscribeEvent
    public static void onAnyDamage(LivingHurtEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.m_9236_().m_5776_()) return;
        if (!isLevelledMob(mob)) return;

        // A hit from any source blocks regen for 1200 ticks.
        mob.getPersistentData().m_128405_("levelingrank_last_any_hit_tick", mob.f_19797_);
    }

    // Регенерация 3% максимального здоровья в секунду, если моба не били 1200 тиков
    @SubscribeEvent
    public static void onMobRegenTick(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.m_9236_().m_5776_()) return;
        if (!isLevelledMob(mob)) return;

        // Выполняем логику раз в секунду
        if (mob.f_19797_ % 20 != 0) return;

        float maxHealth = mob.m_21233_();
        if (mob.m_21223_() >= maxHealth) return;

        // A tag value of 0 means never hit and is treated as long ago. A hit on tick 0 therefore
        // looks the same as no hit.
        int lastPlayerHitTick = mob.getPersistentData().m_128451_("levelingrank_last_hit_tick");
        int lastAnyHitTick = mob.getPersistentData().m_128451_("levelingrank_last_any_hit_tick");

        int now = mob.f_19797_;
        int ticksSincePlayerHit = lastPlayerHitTick == 0 ? Integer.MAX_VALUE : now - lastPlayerHitTick;
        int ticksSinceAnyHit = lastAnyHitTick == 0 ? Integer.MAX_VALUE : now - lastAnyHitTick;

        final int regenDelay = 1200;

        // Регенерация не работает, если моба недавно били любые источники
        if (ticksSincePlayerHit < regenDelay) {
            return;
        }
        if (ticksSinceAnyHit < regenDelay) {
            return;
        }

        // Example: 40 max health heals 1.2 per second, capped at the maximum.
        float healAmount = maxHealth * 0.03f;
        float newHealth = Math.min(mob.m_21223_() + healAmount, maxHealth);
        mob.m_21153_(newHealth);
    }
}
