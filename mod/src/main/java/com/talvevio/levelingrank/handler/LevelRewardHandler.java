/*
 * Builds the list of level rewards from the "rewards" list in the "reward" data. It then serves
 * that list as a read-only view, as fixed-size pages, or as item stacks. The static block fills
 * the list when the class is loaded, and reload replaces the contents in place. Views handed out
 * earlier are backed by the same list rather than copies.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.util.JsonRestrictionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class LevelRewardHandler {

    /**
     * An entry is kept only if its level is above 0 and its item is non-null. Its count is always
     * at least 1.
     */
    public static class LevelReward {
        public int level;
        public String item;
        public int count = 1;
    }

    private static final List<LevelReward> ALL_REWARDS = new ArrayList<>();
    /**
     * Assigned here and then again by reload in the static block, which runs after this
     * initializer in textual order.
     */
    private static JsonRestrictionUtil.RestrictionData REWARD_DATA = JsonRestrictionUtil.forType("reward");

    static {
        reload();
    }

    public static void reload() {
        ALL_REWARDS.clear();
        REWARD_DATA = JsonRestrictionUtil.forType("reward");

        // If the value under "rewards" is not a List, the reward list stays empty. List elements
        // that are not maps are ignored.
        Object rewardsObj = REWARD_DATA.items.get("rewards");
        if (rewardsObj instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) {
                    LevelReward r = new LevelReward();

                    Object levelObj = m.get("level");
                    if (levelObj instanceof Number n) {
                        r.level = n.intValue();
                    } else if (levelObj != null) {
                        // Levels given as text are parsed as a double and then truncated, so
                        // "12.9" becomes 12. Text that cannot be parsed leaves the level at 0, and
                        // the filter below then drops the entry.
                        try { r.level = (int) Double.parseDouble(levelObj.toString()); }
                        catch (Exception ignored) {}
                    }

                    Object itemObj = m.get("item");
                    if (itemObj != null) {
                        r.item = itemObj.toString();
                    }

                    Object countObj = m.get("count");
                    if (countObj instanceof Number cn) {
                        // Counts are clamped up to 1, so 0 or -3 both become 1. An unparseable
                        // count keeps the default of 1.
                        r.count = Math.max(1, cn.intValue());
                    } else if (countObj != null) {
                        try { r.count = Math.max(1, (int) Double.parseDouble(countObj.toString())); }
                        catch (Exception ignored) {}
                    }

                    if (r.level > 0 && r.item != null) {
                        ALL_REWARDS.add(r);
                    }
                }
            }
        }

        // List.sort is stable, so rewards with the same level keep their order from the data.
        ALL_REWARDS.sort(Comparator.comparingInt(r -> r.level));

        // The debug flag is read only once the config reports loaded, because reload also runs
        // during class initialisation.
        if (LevelingRankConfig.CONFIG.isLoaded() && LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank] Cargadas " + ALL_REWARDS.size() + " recompensas de nivel.");
        }
    }

    public static List<LevelReward> getAllRewards() {
        // This view reflects later reloads, since it wraps the live list.
        return Collections.unmodifiableList(ALL_REWARDS);
    }

    /**
     * Example with 25 rewards: page 2 of size 10 gives from 20 and to 25, which is five rewards.
     * Page 3 gives from 30, which is at least 25, so the result is empty. The sublist is a view of
     * ALL_REWARDS, not a copy.
     */
    public static List<LevelReward> getRewardsForPage(int pageIndex, int pageSize) {
        int from = pageIndex * pageSize;
        int to = Math.min(from + pageSize, ALL_REWARDS.size());
        if (from >= ALL_REWARDS.size()) return Collections.emptyList();
        return ALL_REWARDS.subList(from, to);
    }

    /**
     * Returns the f_41583_ stack when the item id is null, not a valid id or not found in the item
     * registry.
     */
    public static ItemStack toStack(LevelReward r) {
        if (r == null || r.item == null || !ResourceLocation.m_135830_(r.item)) return ItemStack.f_41583_;
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r.item));
        if (item == null) return ItemStack.f_41583_;
        // The count is clamped again here because the public field can change after loading.
        return new ItemStack(item, Math.max(1, r.count));
    }

    /**
     * Example with 20 rewards and page size 10: page 0 gives 10 < 20, so true. Page 1 gives 20 <
     * 20, so false.
     */
    public static boolean hasNextPage(int pageIndex, int pageSize) {
        return (pageIndex + 1) * pageSize < ALL_REWARDS.size();
    }
}
