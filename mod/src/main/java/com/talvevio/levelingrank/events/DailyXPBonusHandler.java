/*
 * Runs a daily XP event cycle: at each day change it reports the ending event and each player's
 * accumulated XP, clears those totals, and rolls the next day's bonus percentage. All state is
 * static and shared by the tick, block-break and login handlers and the getters. On ultra days,
 * broken blocks grant XP from block and tag maps that setMiningXpMaps supplies.
 */
package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.network.ModNetworkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DailyXPBonusHandler {

    /**
     * Starting at -1 makes the first end-phase tick run a rollover and roll the first event,
     * unless the day index itself is -1.
     */
    private static long lastDay = -1L;
    /**
     * Percentage: 100 means no event; the roll picks 100, 200, 300 or 500, and
     * getCurrentXPMultiplier turns 300 into 3.0.
     */
    private static int dailyXPBonus = 100;
    /**
     * Bonus of the day just ended; it picks the end message and forces a plain day after any bonus
     * above 100.
     */
    private static int previousXPBonus = 100;
    private static boolean ultraSpecialMiningDay = false;
    private static final Random random = new Random();
    /**
     * Added to the 0.50 event chance; it grows by 0.15 per missed roll up to 1.0 and resets when
     * an event fires.
     */
    private static double eventPity = 0.0;

    /**
     * Keyed by block or tag id string; both stay empty until setMiningXpMaps runs, so no map XP is
     * granted before then.
     */
    private static Map<String, Integer> blockXpMap = Map.of();
    private static Map<String, Integer> tagXpMap = Map.of();
    /**
     * Per-player total for the current day, reported at rollover or login and cleared at each
     * rollover.
     */
    private static final Map<UUID, Integer> xpAccumulated = new HashMap<>();

    public static void setMiningXpMaps(Map<String, Integer> blockMap, Map<String, Integer> tagMap) {
        blockXpMap = blockMap;
        tagXpMap = tagMap;
    }

    /**
     * merge stores amount for a new UUID and sums otherwise, so 40 then 25 gives 65.
     */
    public static void accumulateXPForPlayer(UUID playerUUID, int amount) {
        if (playerUUID == null) return;
        xpAccumulated.merge(playerUUID, amount, Integer::sum);
    }

    /**
     * Leaves pity and previousXPBonus alone, so a forced value above 100 makes the next rollover a
     * plain day; a forced bonus other than 200 or 300 with ultra false gets no login message.
     */
    public static void forceSetEvent(int bonus, boolean ultra) {
        dailyXPBonus = bonus;
        ultraSpecialMiningDay = ultra;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Integer division makes every 24000 units one day, so 50000 gives day 2.
        long currentDay = server.m_129783_().m_46468_() / 24000L;

        if (currentDay != lastDay) {
            lastDay = currentDay;

            // Saved before the end messages and the roll, because both depend on the day that just
            // ended.
            previousXPBonus = dailyXPBonus;

            // Mostrar XP acumulado del evento anterior
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                UUID uuid = player.m_20148_();
                int totalXP = xpAccumulated.getOrDefault(uuid, 0);

                if (totalXP > 0) {
                    player.m_213846_(Component.m_237110_("message.levelingrank.daily_xp_total", totalXP)
                            .m_130940_(ChatFormatting.GOLD));
                }

                // Mensajes de fin de evento (según tipo)
                if (previousXPBonus == 200) {
                    player.m_213846_(Component.m_237115_("message.levelingrank.daily_event_special_end")
                            .m_130940_(ChatFormatting.GOLD));
                } else if (previousXPBonus == 300) {
                    player.m_213846_(Component.m_237115_("message.levelingrank.daily_event_epic_end")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                } else if (previousXPBonus == 500) {
                    player.m_213846_(Component.m_237115_("message.levelingrank.daily_event_ultra_end")
                            .m_130940_(ChatFormatting.AQUA));
                }
            }

            // Reset XP acumulado
            xpAccumulated.clear();

            // Event days never come back to back: after any bonus above 100 the rollover sets a
            // plain day and resets pity.
            boolean dayBeforeHadBonus = previousXPBonus > 100;

            if (dayBeforeHadBonus) {
                dailyXPBonus = 100;
                ultraSpecialMiningDay = false;
                eventPity = 0.0;
            } else {
                double baseEventChance = 0.50;
                // After two misses pity is 0.30 and the chance 0.80; after four it would be 1.10,
                // capped to 1.0, and since nextDouble stays below 1.0 an event is then certain.
                double totalEventChance = Math.min(baseEventChance + eventPity, 1.0);
                double rollEvent = random.nextDouble();

                if (rollEvent > totalEventChance) {
                    dailyXPBonus = 100;
                    ultraSpecialMiningDay = false;
                    eventPity = Math.min(eventPity + 0.15, 1.0);
                } else {
                    eventPity = 0.0;

                    // Below 600 is SPECIAL (60%), 600 to 899 is EPIC (30%), and 900 or more is
                    // ULTRA (10%), the only tier that sets the mining flag.
                    int roll = random.nextInt(1000);
                    if (roll < 600) {
                        dailyXPBonus = 200; // SPECIAL
                        ultraSpecialMiningDay = false;
                    } else if (roll < 900) {
                        dailyXPBonus = 300; // EPIC
                        ultraSpecialMiningDay = false;
                    } else {
                        dailyXPBonus = 500; // ULTRA
                        ultraSpecialMiningDay = true;
                    }
                }
            }

            // Mostrar mensaje de inicio del nuevo evento
            if (dailyXPBonus == 200) {
                Component inicioEvento = Component.m_237110_("message.levelingrank.daily_event_special", dailyXPBonus)
                        .m_130940_(ChatFormatting.GOLD);
                server.m_6846_().m_240416_(inicioEvento, false);
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            } else if (dailyXPBonus == 300) {
                Component inicioEvento = Component.m_237110_("message.levelingrank.daily_event_epic", dailyXPBonus)
                        .m_130940_(ChatFormatting.LIGHT_PURPLE);
                server.m_6846_().m_240416_(inicioEvento, false);
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            } else if (ultraSpecialMiningDay) {
                Component inicioEvento = Component.m_237115_("message.levelingrank.daily_event_ultra")
                        .m_130940_(ChatFormatting.AQUA);
                server.m_6846_().m_240416_(inicioEvento, false);
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
    }

    // Lowest priority: a break that a restriction cancels never reaches this listener.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!ultraSpecialMiningDay) return;

        Player player = event.getPlayer();
        if (player == null || player.m_9236_().m_5776_()) return;

        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_());
        if (blockKey == null) return;

        // Lookup order: exact block id, then the first tag with a positive value, then a flat 2
        // for forge:ores; zero or negative values count as no entry.
        int miningXp = blockXpMap.getOrDefault(blockKey.toString(), 0);

        Set<ResourceLocation> blockTags = event.getState().m_204343_()
                .map(TagKey::f_203868_)
                .collect(Collectors.toSet());

        if (miningXp <= 0) {
            // Collectors.toSet gives no iteration order, so when several tags have positive
            // values, which one wins is not fixed.
            for (ResourceLocation tag : blockTags) {
                int tagXP = tagXpMap.getOrDefault(tag.toString(), 0);
                if (tagXP > 0) {
                    miningXp = tagXP;
                    break;
                }
            }
        }

        if (miningXp <= 0 && blockTags.contains(new ResourceLocation("forge:ores"))) {
            miningXp = 2;
        }

        if (miningXp <= 0) return;

        // Final copy for the lambda, since miningXp is reassigned above and cannot be captured.
        int xpToGive = miningXp;

        // The sync is sent after tryLevelUp, so the client gets the values after any level-up. The
        // map value is granted as is, with no daily multiplier and nothing added to xpAccumulated.
        player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(cap -> {
            cap.addXP(xpToGive);
            cap.tryLevelUp();

            if (player instanceof ServerPlayer serverPlayer) {
                ModNetworkHandler.syncLevelData(serverPlayer, cap.getLevel(), cap.getXP());
            }
        });

        // Runs even when the capability is absent and no XP was added.
        player.m_213846_(Component.m_237113_("XP: " + xpToGive).m_130940_(ChatFormatting.GREEN));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Repeats the current event announcement and the running total to a player who joins
        // mid-day, using the rollover's keys.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        MinecraftServer server = serverPlayer.m_20194_();
        if (server == null) return;

        if (dailyXPBonus == 200) {
            Component msg = Component.m_237110_("message.levelingrank.daily_event_special", dailyXPBonus)
                    .m_130940_(ChatFormatting.GOLD);
            serverPlayer.m_213846_(msg);
        } else if (dailyXPBonus == 300) {
            Component msg = Component.m_237110_("message.levelingrank.daily_event_epic", dailyXPBonus)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE);
            serverPlayer.m_213846_(msg);
        } else if (ultraSpecialMiningDay) {
            Component msg = Component.m_237115_("message.levelingrank.daily_event_ultra")
                    .m_130940_(ChatFormatting.AQUA);
            serverPlayer.m_213846_(msg);
        }

        int totalXP = xpAccumulated.getOrDefault(serverPlayer.m_20148_(), 0);
        if (totalXP > 0) {
            Component xpMsg = Component.m_237110_("message.levelingrank.daily_xp_total", totalXP)
                    .m_130940_(ChatFormatting.GOLD);
            serverPlayer.m_213846_(xpMsg);
        }
    }

    public static int getCurrentXPBonus() {
        return dailyXPBonus;
    }

    /**
     * 200 gives 2.0 and 500 gives 5.0.
     */
    public static double getCurrentXPMultiplier() {
        return dailyXPBonus / 100.0;
    }

    public static boolean isUltraSpecialMiningDay() {
        return ultraSpecialMiningDay;
    }
}
