/*
 * Player level state kept in a capability. XP added through addXP goes to tryLevelUp, which spends
 * it one level at a time up to the configured maximum. When a level is gained or set on the
 * server, the owner is looked up by ownerUUID and gets a level-scaled armor score modifier and, on
 * every tenth level, a milestone chat message. The new level is also synced to the player, to
 * other players and to the tab list. Claimed reward levels and the custom title are plain state
 * saved with the level in NBT, and ownerUUID must be set before any of the server side effects can
 * run.
 */
package com.talvevio.levelingrank.capability;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.talvevio.levelingrank.events.DailyXPBonusHandler;
import com.talvevio.levelingrank.network.ModNetworkHandler;
import com.talvevio.levelingrank.util.WeaponRarityUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LevelData implements ILevelData, INBTSerializable<CompoundTag> {

    private int level = 1;
    private int xp = 0;

    /**
     * Read once when the class loads; the methods below call getMaxLevel instead, which reads the
     * config value on every call.
     */
    private static final int MAX_LEVEL = LevelingRankConfig.MAX_LEVEL.get();

    /**
     * UUID of the owning player, used to find the online player for syncs and to credit daily XP;
     * while it is null, XP and level still change but no side effects run.
     */
    private UUID ownerUUID;

    /**
     * Levels whose rewards were claimed; because it is a set, adding the same level twice keeps a
     * single entry.
     */
    private final Set<Integer> claimedRewardLevels = new HashSet<>();
    private String customTitle = "";
    private boolean customTitleEnabled = false;

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getXP() {
        return xp;
    }

    public static int getMaxLevel() {
        return LevelingRankConfig.MAX_LEVEL.get();
    }

    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
    }

    @Override
    public Set<Integer> getClaimedRewardLevels() {
        // Returns the live set, not a copy, so changes made by the caller change this data and
        // what gets saved.
        return claimedRewardLevels;
    }

    @Override
    public void setClaimedRewardLevels(Set<Integer> levels) {
        // Clears before copying so the result matches the argument exactly; a null argument leaves
        // the set empty.
        claimedRewardLevels.clear();
        if (levels != null) {
            claimedRewardLevels.addAll(levels);
        }
    }

    @Override
    public void addClaimedRewardLevel(int level) {
        claimedRewardLevels.add(level);
    }

    @Override
    public boolean hasClaimedRewardLevel(int level) {
        return claimedRewardLevels.contains(level);
    }

    @Override
    public void clearClaimedRewardLevels() {
        claimedRewardLevels.clear();
    }

    @Override
    public String getCustomTitle() {
        return customTitle;
    }

    @Override
    public void setCustomTitle(String title) {
        // Null is stored as an empty string.
        if (title == null) title = "";
        this.customTitle = title;
    }

    @Override
    public boolean isCustomTitleEnabled() {
        return customTitleEnabled;
    }

    @Override
    public void setCustomTitleEnabled(boolean enabled) {
        this.customTitleEnabled = enabled;
    }

    @Override
    public void addXP(int amount) {
        // At or above the maximum level the XP is dropped entirely and is not counted toward the
        // daily bonus either.
        if (level >= getMaxLevel()) return;

        this.xp += amount;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && ownerUUID != null) {
            // The daily bonus tracker is credited only when a server is running and the owner is
            // known, and it gets the raw amount before any of it is spent on levels.
            DailyXPBonusHandler.accumulateXPForPlayer(ownerUUID, amount);
        }

        tryLevelUp();
    }

    @Override
    public void tryLevelUp() {
        // Loops so that one large gain can raise several levels; e.g. at level 1 with 1600 XP,
        // 1067 is spent to reach level 2, leaving 533, which is below the 1515 needed next, so the
        // loop stops.
        while (level < getMaxLevel() && xp >= getXPForNextLevel()) {
            // The cost is taken before level++ because getXPForNextLevel depends on the current
            // level; swapping the two lines would charge the next level's price.
            xp -= getXPForNextLevel();
            level++;

            // These effects run once per level gained, so a jump of several levels sends a sync,
            // and possibly a milestone, for each step.
            if (ServerLifecycleHooks.getCurrentServer() != null && ownerUUID != null) {
                ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(ownerUUID);
                if (player != null) {
                    applyLevelArmorScore(player);
                    sendLevelUpMilestone(player, level);

                    // Sends the full capability to the player, then the new level to others, then
                    // refreshes the tab list name and broadcasts the display name update.
                    player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> ModNetworkHandler.syncLevelData(player, data));
                    ModNetworkHandler.syncPlayerLevelToOthers(player, level);
                    player.refreshTabListName();

                    player.f_8924_.m_6846_().m_11268_(
                            new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player)
                    );

                    // Sends level and XP again through syncToClient; the orElseThrow throws if the
                    // player has no level capability.
                    LevelDataProvider.syncToClient(player, player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                            .orElseThrow(() -> new IllegalStateException("No capability found")));
                }
            }
        }
    }

    private void sendLevelUpMilestone(ServerPlayer player, int level) {
        // Only multiples of ten produce a message, e.g. levels 10, 20 and 30.
        if (level % 10 != 0) return;

        // At the cap the level is shown as MAX instead of its number.
        String displayLevel = (level >= getMaxLevel()) ? "MAX" : String.valueOf(level);

        player.m_213846_(
                Component.m_237113_("Level reached: " + displayLevel)
                        .m_130940_(ChatFormatting.GOLD)
        );

        List<WeaponRarityUtil.RarityData> rarezas = WeaponRarityUtil.getAvailableRarities(level);
        double[] chances = WeaponRarityUtil.getRarityChances(level);

        player.m_213846_(
                Component.m_237115_("message.levelingrank.rarity_pool_updated")
                        .m_130940_(ChatFormatting.AQUA)
        );

        // The three chances (low, mid, high) belong to the last three rarities of the pool, as in
        // WeaponRarityUtil.generateRarity.
        for (int i = 0; i < chances.length; i++) {
            // With a pool of five rarities and three chances, i = 0..2 maps to indices 2..4; the
            // pool must hold at least chances.length entries or the index goes negative.
            WeaponRarityUtil.RarityData data = rarezas.get(rarezas.size() - chances.length + i);
            // Turns a fraction into a percent with one decimal: 0.12345 becomes round(123.45) =
            // 123, then 12.3.
            double pct = Math.round(chances[i] * 1000.0) / 10.0;

            Component rarityText = Component.m_237115_(data.rarityKey)
                    .m_130938_(style -> style.m_178520_(data.colorHex));

            player.m_213846_(
                    Component.m_237110_("message.levelingrank.rarity_with_chance", new Object[]{rarityText, pct})
                            .m_130938_(style -> style.m_178520_(data.colorHex))
            );
        }
    }

    @Override
    public void setXP(int xp) {
        // XP is replaced directly, then tryLevelUp spends any amount that covers whole levels.
        this.xp = xp;
        tryLevelUp();
    }

    @Override
    public void setLevel(int level) {
        // Only the upper bound is enforced; XP is left unchanged and tryLevelUp is not called.
        this.level = Math.min(level, getMaxLevel());

        // Unlike tryLevelUp, these effects run once, for the final level, and the milestone
        // message is sent whenever that level is a multiple of ten, even when the level was
        // lowered.
        if (ServerLifecycleHooks.getCurrentServer() != null && ownerUUID != null) {
            ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(ownerUUID);
            if (player == null) return;

            applyLevelArmorScore(player);
            sendLevelUpMilestone(player, this.level);

            player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> ModNetworkHandler.syncLevelData(player, data));
            ModNetworkHandler.syncPlayerLevelToOthers(player, this.level);
            player.refreshTabListName();

            player.f_8924_.m_6846_().m_11268_(
                    new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player)
            );

            LevelDataProvider.syncToClient(player, player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                    .orElseThrow(() -> new IllegalStateException("No capability found")));
        }
    }

    public void applyLevelArmorScore(ServerPlayer player) {
        var armorAttr = player.m_21051_(ModAttributes.ARMOR_SCORE.get());
        if (armorAttr == null) return;

        // Name-based UUID, so every call gets the same id and the previous modifier can be found
        // and removed.
        UUID lvlArmorId = UUID.nameUUIDFromBytes("levelingrank_player_level_armor_score".getBytes());

        AttributeModifier old = armorAttr.m_22111_(lvlArmorId);
        // Removing first makes repeated calls replace the bonus instead of stacking it.
        if (old != null) armorAttr.m_22130_(old);

        // 40 per level; e.g. level 5 adds 200 to the armor score.
        double levelArmorScore = 40.0 * this.level;
        armorAttr.m_22125_(new AttributeModifier(
                lvlArmorId,
                "levelingrank_player_level_armor_score",
                levelArmorScore,
                AttributeModifier.Operation.ADDITION
        ));
    }

    @Override
    public int getXPForNextLevel() {
        // Linear cost: 1067 at level 1 plus 448 for each level above it, e.g. 1515 at level 2 and
        // 1963 at level 3.
        return 1067 + (level - 1) * 448;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Level", level);
        tag.m_128405_("XP", xp);
        // Owner is written only when it is known.
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);

        // Stored as an int array; HashSet iteration gives no fixed order, which is fine for a set.
        int[] claimedArray = claimedRewardLevels.stream().mapToInt(Integer::intValue).toArray();
        tag.m_128385_("ClaimedRewardLevels", claimedArray);

        tag.m_128359_("CustomTitle", customTitle);
        tag.m_128379_("CustomTitleEnabled", customTitleEnabled);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Resets to defaults first, so keys missing from the tag fall back to defaults instead of
        // keeping old values; ownerUUID is the exception and is kept when Owner is absent.
        this.level = 1;
        this.xp = 0;
        this.claimedRewardLevels.clear();
        this.customTitle = "";
        this.customTitleEnabled = false;

        if (tag.m_128441_("Level")) this.level = tag.m_128451_("Level");
        if (tag.m_128441_("XP")) this.xp = tag.m_128451_("XP");
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        if (tag.m_128441_("ClaimedRewardLevels")) {
            for (int lvl : tag.m_128465_("ClaimedRewardLevels")) {
                claimedRewardLevels.add(lvl);
            }
        }
        if (tag.m_128441_("CustomTitle")) this.customTitle = tag.m_128461_("CustomTitle");
        if (tag.m_128441_("CustomTitleEnabled")) this.customTitleEnabled = tag.m_128471_("CustomTitleEnabled");
    }

    @Override
    public void copyFrom(ILevelData src) {
        // Copies level, XP, claimed levels and title, but keeps this instance's ownerUUID and
        // sends no sync or attribute update.
        this.level = src.getLevel();
        this.xp = src.getXP();
        this.claimedRewardLevels.clear();
        this.claimedRewardLevels.addAll(src.getClaimedRewardLevels());
        this.customTitle = src.getCustomTitle();
        this.customTitleEnabled = src.isCustomTitleEnabled();
    }
}
