/*
 * Runs a per-player daily kill quest on the server through three Forge event hooks that share the
 * player quest capability. A server tick that sees a new day index calls assignNewDailyQuest for
 * every online player. A login with no quest or a stale day also calls it, and a login otherwise
 * re-sends the stored quest. assignNewDailyQuest picks a level-eligible quest definition and
 * target entity, stores the goal and frozen rewards in the capability, and pushes them to the
 * client. Each player-credited mob death advances matching progress, re-syncs the client, and pays
 * the stored XP and items on the kill that reaches the required count. RANDOM and lastDay are
 * static and shared by all players.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.IPlayerQuestData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.PlayerQuestProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.network.SyncDailyQuestS2CPacket;
import com.talvevio.levelingrank.util.JsonQuestUtil;

import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DailyQuestHandler {

    /**
     * One generator shared by every random pick here: quest, target entity, kill count and reward
     * item.
     */
    private static final Random RANDOM = new Random();
    /**
     * Day index seen on the last handled server tick. Starting at -1 differs from any day index of
     * 0 or above, so the first END tick after the class loads is treated as a new day.
     */
    private static long lastDay = -1;

    // Ítems que pueden salir como “recompensa fija”
    private static final List<String> DAILY_REWARD_ITEM_IDS = List.of(
            "levelingrank:fusion_fragment"
    );

    // --------------------------------------------------------
    // XP de la daily → 30% del XP necesario para subir de nivel
    // --------------------------------------------------------
    private static int getDailyQuestXpReward(ServerPlayer player) {
        // Falls back to 0 when the player lacks the level capability, which then ends at the
        // minimum reward of 1.
        int xpNeeded = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getXPForNextLevel)
                .orElse(0);

        // Example: 250 XP needed gives floor(75.0) = 75; 3 needed gives floor(0.9) = 0, which the
        // next line raises to 1.
        int reward = (int) Math.floor(xpNeeded * 0.30F);
        return Math.max(reward, 1);
    }

    // --------------------------------------------------------
    // Recompensa: 9 Fusion Fragments
    // --------------------------------------------------------
    private static ItemStack getRandomDailyRewardItem() {
        // Returns ItemStack.f_41583_ rather than drawing from an empty list, since nextInt(0)
        // would throw.
        if (DAILY_REWARD_ITEM_IDS.isEmpty()) return ItemStack.f_41583_;

        // With the single configured id this always picks index 0.
        String id = DAILY_REWARD_ITEM_IDS.get(RANDOM.nextInt(DAILY_REWARD_ITEM_IDS.size()));
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        // A failed registry lookup gives the same no-reward stack as an empty id list.
        if (item == null) return ItemStack.f_41583_;

        // The count is fixed at 9 whichever id was drawn; assignNewDailyQuest stores it as the
        // count to pay on completion.
        return new ItemStack(item, 9);
    }

    // --------------------------------------------------------
    // 1) Nuevo día → asignar nueva daily automáticamente
    // --------------------------------------------------------
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the day check runs once per server tick rather than
        // once per phase.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // The value read from the server is integer-divided by 24000, e.g. 50000 / 24000 = day 2,
        // so the comparison below changes only when a 24000 boundary is crossed.
        long currentDay = server.m_129783_().m_46468_() / 24000L;
        if (currentDay == lastDay) return;

        // Updated before the loop, so the day change is handled once for all players rather than
        // once per player.
        lastDay = currentDay;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                assignNewDailyQuest(player, data);
                // Stamped even if assignNewDailyQuest returned early with no quest chosen, so a
                // login later that same day will not retry the assignment.
                data.setLastQuestDay(currentDay);

                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                    player.m_213846_(Component.m_237113_("[DQ-DEBUG] Nuevo d\u00c3\u00ada " + currentDay + " \u00e2\u2020\u2019 asignando daily."));
                }
            });
        }
    }

    // --------------------------------------------------------
    // 2) Login → recuperar daily si existe
    // --------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are handled; any other entity returns at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            player.m_213846_(Component.m_237113_("[DQ-DEBUG] onPlayerLoggedIn (DailyQuestHandler)"));
        }

        LazyOptional<IPlayerQuestData> opt = player.getCapability(PlayerQuestProvider.PLAYER_QUEST);

        if (!opt.isPresent()) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_("[DQ-DEBUG] Login: SIN capability PlayerQuestProvider.PLAYER_QUEST"));
            }
            return;
        }

        // Guards separately against the resolved value being absent even though the presence check
        // passed.
        IPlayerQuestData data = opt.resolve().orElse(null);
        if (data == null) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_("[DQ-DEBUG] Login: capability presente pero data=null"));
            }
            return;
        }

        // Uses the same 24000 division as the tick handler, so both paths produce matching day
        // indices.
        long currentDay = player.f_8924_.m_129783_().m_46468_() / 24000L;

        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            player.m_213846_(Component.m_237113_(
                    "[DQ-DEBUG] Login: questId='" + data.getQuestId() +
                            "' lastDay=" + data.getLastQuestDay() +
                            " currentDay=" + currentDay
            ));
        }

        // ¿hay daily válida?
        boolean noQuest = (data.getQuestId() == null) || data.getQuestId().trim().isEmpty();
        // Compares the player's own stored day, not the static lastDay, so a player who was
        // offline when the day rolled over gets a new quest on login.
        boolean dayChangedForPlayer = data.getLastQuestDay() != currentDay;

        if (noQuest || dayChangedForPlayer) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] Login: asignando NUEVA daily (noQuest=" + noQuest +
                                ", dayChanged=" + dayChangedForPlayer + ")"
                ));
            }
            assignNewDailyQuest(player, data);
            // Stamped after assignment, so a relog on the same day takes the resync branch instead
            // of re-rolling.
            data.setLastQuestDay(currentDay);
        } else {
            // re-sincronizar misión existente

            String targetName = data.getTargetEntityId();
            // Stored reward values are re-sent rather than recomputed, so a level-up since
            // assignment does not change the promised XP.
            int xpReward = data.getDailyRewardXp();

            // The reward item is rebuilt from its stored id; a null or empty id gives a null item,
            // which is shown as "No reward".
            Item rewardItem = (data.getDailyRewardItemId() == null || data.getDailyRewardItemId().isEmpty())
                    ? null
                    : BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(data.getDailyRewardItemId()));

            int itemCount = data.getDailyRewardItemCount();

            Component itemName = (rewardItem == null)
                    ? Component.m_237113_("No reward")
                    : new ItemStack(rewardItem).m_41786_();

            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] Login: re-sincronizando daily existente. target=" +
                                targetName + " prog=" + data.getProgress() + "/" + data.getRequiredAmount()
                ));
            }

            // The target name is localised on the server from "entity." plus the id with ':'
            // replaced by '.', e.g. minecraft:zombie becomes entity.minecraft.zombie, and only the
            // resulting string is sent.
            ModNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new SyncDailyQuestS2CPacket(
                            true,
                            Component.m_237115_("entity." + targetName.replace(":", ".")).getString(),
                            data.getRequiredAmount(),
                            data.getProgress(),
                            xpReward,
                            itemCount,
                            itemName
                    )
            );
        }
    }

    // --------------------------------------------------------
    // Lógica central: asignar misión nueva
    // --------------------------------------------------------
    private static void assignNewDailyQuest(ServerPlayer player, IPlayerQuestData data) {

        // Level defaults to 1 without the level capability, so such players only get quests whose
        // range contains 1.
        int playerLevel = getPlayerLevel(player);
        List<JsonQuestUtil.KillQuestDefinition> quests = JsonQuestUtil.getKillQuests();

        // This and the later early returns leave the player's previous quest data untouched and
        // send nothing to the client.
        if (quests.isEmpty()) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_("[DQ-DEBUG] assignNewDailyQuest: NO hay quests cargadas."));
            }
            return;
        }

        // 1) Filtrar por nivel JSON
        List<JsonQuestUtil.KillQuestDefinition> eligible = quests.stream()
                .filter(q -> playerLevel >= q.minPlayerLevel && playerLevel <= q.maxPlayerLevel)
                .toList();

        // Both level bounds in the filter above are inclusive, e.g. min 5 and max 10 admit levels
        // 5 through 10.
        if (eligible.isEmpty()) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] assignNewDailyQuest: sin quests elegibles para nivel " + playerLevel
                ));
            }
            return;
        }

        // 2) Elegir una quest
        JsonQuestUtil.KillQuestDefinition quest = eligible.get(RANDOM.nextInt(eligible.size()));

        // 3) Filtrar entidades elegibles
        List<JsonQuestUtil.KillQuestEntityEntry> entityPool = quest.entityPool.stream()
                .filter(e -> playerLevel >= e.minPlayerLevel)
                .toList();

        // Entities are filtered only by their minimum level, and an empty pool ends assignment
        // without trying another quest definition.
        if (entityPool.isEmpty()) {
            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] assignNewDailyQuest: quest '" + quest.id +
                                "' sin entidades elegibles para nivel " + playerLevel
                ));
            }
            return;
        }

        // 4) Elegir entidad
        JsonQuestUtil.KillQuestEntityEntry entry =
                entityPool.get(RANDOM.nextInt(entityPool.size()));

        // 5) min/max
        int baseMin = entry.min;
        int baseMax = entry.max;
        // A max below min collapses the range to min, which keeps the nextInt bound positive.
        if (baseMax < baseMin) baseMax = baseMin;

        // Uniform over min..max inclusive: min 5 and max 8 give 5 + nextInt(4), i.e. 5 to 8.
        int required = baseMin + RANDOM.nextInt((baseMax - baseMin) + 1);
        // Stores the quest id, target entity id and required count with progress 0; onMobDeath
        // matches kills against this target id.
        data.setKillQuest(quest.id, entry.id, required, 0);

        // 6) Recompensa: XP + Ítems
        int xpReward = getDailyQuestXpReward(player);
        // The reward stack is drawn only after the kill target is stored, so the early returns
        // above skip the reward roll entirely.
        ItemStack rewardStack = getRandomDailyRewardItem();

        int itemCount = rewardStack.m_41613_();
        // An empty id string marks "no item" for later readers; login and onMobDeath test for it
        // before any registry lookup.
        String rewardItemId = rewardStack.m_41619_()
                ? ""
                : BuiltInRegistries.f_257033_.m_7981_(rewardStack.m_41720_()).toString();

        // Rewards are frozen at assignment, so completion pays what was announced even if the
        // player's level changes.
        data.setDailyRewardXp(xpReward);
        data.setDailyRewardItemId(rewardItemId);
        data.setDailyRewardItemCount(itemCount);

        Component itemName = rewardStack.m_41619_()
                ? Component.m_237113_("No reward")
                : rewardStack.m_41786_();

        // 7) Debug
        String targetId = entry.id;
        // Uses the same translation-key pattern as the resync paths, so the chat message and the
        // client display show the same name.
        Component prettyName = Component.m_237115_("entity." + targetId.replace(":", "."));
        String prettyNameStr = prettyName.getString();

        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            player.m_213846_(Component.m_237113_(
                    "[DQ-DEBUG] Nueva daily: questId=" + quest.id +
                            " targetId=" + targetId +
                            " pretty='" + prettyNameStr + "'" +
                            " required=" + required +
                            " xpReward=" + xpReward +
                            " rewardItem=" + (rewardItemId.isEmpty() ? "none" : rewardItemId) +
                            " x" + itemCount
            ));
        }

        // 8) Notificación al jugador
        player.m_5661_(
                Component.m_237113_("New daily mission: ")
                        .m_7220_(Component.m_237113_("Kill " + required + " " + prettyNameStr)),
                false
        );

        // 9) Enviar misión al cliente
        ModNetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncDailyQuestS2CPacket(
                        true,
                        prettyNameStr,
                        required,
                        0,
                        xpReward,
                        itemCount,
                        itemName
                )
        );
    }

    // --------------------------------------------------------
    // 3) Progreso por kills
    // --------------------------------------------------------
    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        // Only deaths whose source yields a ServerPlayer from m_7639_ are counted; every other
        // death is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        // The string built here must equal the stored target id exactly for the kill to count.
        String killedId = event.getEntity().m_6095_()
                .m_204041_()
                .m_205785_()
                .m_135782_()
                .toString();

        player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
            if (data.getQuestId() == null || data.getQuestId().isEmpty()) return;
            if (!killedId.equals(data.getTargetEntityId())) return;
            // Stops counting once the quest is complete, so the reward block below runs only on
            // the kill that reaches the target.
            if (data.getProgress() >= data.getRequiredAmount()) return;

            data.incrementProgress(1);

            // Reward values are read back from the capability rather than recomputed, matching
            // what assignment announced.
            int xpReward = data.getDailyRewardXp();

            Item rewardItem = (data.getDailyRewardItemId() == null || data.getDailyRewardItemId().isEmpty())
                    ? null
                    : BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(data.getDailyRewardItemId()));

            int itemCount = data.getDailyRewardItemCount();

            Component itemName = (rewardItem == null)
                    ? Component.m_237113_("No reward")
                    : new ItemStack(rewardItem).m_41786_();

            String targetName = data.getTargetEntityId();

            if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                player.m_213846_(Component.m_237113_(
                        "[DQ-DEBUG] Kill " + killedId + " \u00e2\u2020\u2019 prog=" +
                                data.getProgress() + "/" + data.getRequiredAmount()
                ));
            }

            // The client is updated on every counted kill, including the finishing one, before any
            // reward is paid.
            ModNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new SyncDailyQuestS2CPacket(
                            true,
                            Component.m_237115_("entity." + targetName.replace(":", ".")).getString(),
                            data.getRequiredAmount(),
                            data.getProgress(),
                            xpReward,
                            itemCount,
                            itemName
                    )
            );

            // Checked after the increment: with required 3, progress 2 becomes 3 here and triggers
            // completion.
            if (data.getProgress() >= data.getRequiredAmount()) {
                player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);

                player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(levelData -> {
                    levelData.addXP(xpReward);
                    // The sync follows addXP so the client receives the totals that include the
                    // quest XP.
                    ModNetworkHandler.syncLevelData(player, levelData);
                });

                // Items are given only when the stored id resolved to an item and the stored count
                // is positive.
                if (rewardItem != null && itemCount > 0) {
                    ItemStack reward = new ItemStack(rewardItem, itemCount);
                    // If m_36356_ returns false for the stack, it is passed to m_36176_ instead.
                    if (!player.m_36356_(reward)) player.m_36176_(reward, false);
                }

                player.m_5661_(
                        Component.m_237113_("Daily mission completed!")
                                .m_130938_(style -> style.m_178520_(0x55FF55)),
                        false
                );

                if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
                    player.m_213846_(Component.m_237113_(
                            "[DQ-DEBUG] Daily COMPLETADA. XP=" + xpReward + " + " +
                                    (rewardItem == null || itemCount <= 0
                                            ? "sin reward"
                                            : itemCount + "x " + itemName.getString())
                    ));
                }
            }
        });
    }

    /**
     * Shared by quest filtering; 1 is the level assumed when the level capability is missing.
     */
    private static int getPlayerLevel(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);
    }
}
