/*
 * Draws a rank title above a player's head whenever that player's nametag is rendered on the
 * client. onRenderName first filters by the config toggles for self and for other players. It
 * skips the title when another living entity is within 4 blocks, then reads the level capability
 * (default 1) and clamps it to the configured maximum. getRankForLevel turns the level into a tier
 * of ten levels, with a translated name and a fixed colour held in Rank. An enabled, non-empty
 * custom title replaces the name but keeps that colour, and the text is then centred, turned to
 * face the camera and drawn through walls.
 */
package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT)
public class RenderLevelTitleRenderer {

    /**
     * Applied negated on X and Y, as nametags are, so the text reads the right way up; each font
     * unit is 0.025 blocks.
     */
    private static final float SCALE = 0.025F;
    /**
     * Drawn after the Y flip, so -10 font units lift the title 10 × 0.025 = 0.25 blocks above the
     * head anchor.
     */
    private static final float OFFSET_Y = -10.0F;

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onRenderName(RenderNameTagEvent event) {
        Entity entity = event.getEntity();

        // ✅ Players only
        if (!(entity instanceof Player player)) return;

        Minecraft mc = Minecraft.m_91087_();
        Player localPlayer = mc.f_91074_;
        if (localPlayer == null) return;

        // A reference comparison with the client player decides which of the two config toggles
        // applies.
        boolean isSelf = (player == localPlayer);

        // ✅ Feature toggles
        if (isSelf && !LevelingRankConfig.SHOW_SELF_LEVEL.get()) return;
        if (!isSelf && !LevelingRankConfig.SHOW_OTHER_PLAYER_LEVELS.get()) return;

        // ✅ Hide the title if any other living entity is within 4 blocks
        final double hideRadius = 4.0;
        final double hideRadiusSq = hideRadius * hideRadius;

        // The box query is coarse, inflating the player's hitbox by 4 on every axis. The
        // squared-distance test against 16 trims it to a radius: an entity offset 3 blocks on both
        // X and Z (distance squared 18) is returned by the query but does not hide the title.
        for (LivingEntity e : player.m_9236_().m_45976_(
                LivingEntity.class,
                player.m_20191_().m_82400_(hideRadius)
        )) {
            // Ignore the player itself
            if (e == player) continue;

            if (player.m_20280_(e) <= hideRadiusSq) return;
        }

        // Level (default = 1)
        int level = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);

        int maxLevel = LevelingRankConfig.getMaxLevel();
        // Only an upper bound is applied; levels below the maximum pass through unchanged.
        if (level > maxLevel) level = maxLevel; // ✅ clamp to configured max

        // Base rank title + fixed color (default)
        Rank baseRank = getRankForLevel(level);
        if (baseRank == null) return;

        String text = baseRank.text;
        ChatFormatting color = baseRank.color;

        // ✅ If the player enabled a custom title: use it (but keep the rank color)
        Optional<ILevelData> optCap = player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).resolve();
        if (optCap.isPresent()) {
            ILevelData data = optCap.get();

            if (data.isCustomTitleEnabled()) {
                String custom = data.getCustomTitle();
                // An enabled but null or empty custom title falls back to the rank name.
                if (custom != null && !custom.isEmpty()) {
                    text = custom;
                }
            }
        }

        // ✅ build title with the rank color
        MutableComponent titleComponent = Component.m_237113_(text).m_130940_(color);

        // Position
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        Font font = mc.f_91062_;

        poseStack.m_85836_();

        float y = player.m_20206_() + 0.5F;
        poseStack.m_85837_(0.0, y, 0.0);
        poseStack.m_252781_(mc.m_91290_().m_253208_());
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);

        float xOffset = -font.m_92852_(titleComponent) / 2f;

        // Black with alpha 0x66 (102 of 255, about 40%) behind the text.
        int backgroundColor = 0x66000000;
        int textColor = 0xFFFFFF; // keep base white; formatting already holds the rank color

        // ✅ ALWAYS visible (through walls)
        font.m_272077_(
                titleComponent,
                xOffset,
                OFFSET_Y,
                textColor,
                false,
                poseStack.m_85850_().m_252922_(),
                buffer,
                Font.DisplayMode.SEE_THROUGH,
                backgroundColor,
                event.getPackedLight()
        );

        poseStack.m_85849_();
    }

    // ==============================================================
    // ✅ Ranks by 10 levels (multiples of 10)
    // ==============================================================
    private static class Rank {
        public final String text;
        public final ChatFormatting color;

        public Rank(String text, ChatFormatting color) {
            this.text = text;
            this.color = color;
        }
    }

    private static Rank getRankForLevel(int level) {
        // The tier cap is (maxLevel - 1) / 10, so reaching the maximum does not open a new tier.
        // With maxLevel 100 the cap is 9, and level 100 gives min(10, 9) = 9. With maxLevel 50 the
        // cap is 4, so levels 45 and 50 both get tier 4.
        int maxLevel = LevelingRankConfig.getMaxLevel();

        // Tier = multiple of 10 (0..9 => 0, 10..19 => 1, ...)
        int tier = Math.min(level / 10, Math.max(0, (maxLevel - 1) / 10));

        String key;
        ChatFormatting color;

        switch (tier) {
            case 0 -> { key = "rank.levelingrank.novice"; color = ChatFormatting.WHITE; }
            case 1 -> { key = "rank.levelingrank.explorer"; color = ChatFormatting.GREEN; }
            case 2 -> { key = "rank.levelingrank.guardian"; color = ChatFormatting.AQUA; }
            case 3 -> { key = "rank.levelingrank.master"; color = ChatFormatting.YELLOW; }
            case 4 -> { key = "rank.levelingrank.walker"; color = ChatFormatting.GOLD; }
            case 5 -> { key = "rank.levelingrank.forger"; color = ChatFormatting.LIGHT_PURPLE; }
            case 6 -> { key = "rank.levelingrank.lord"; color = ChatFormatting.BLUE; }
            case 7 -> { key = "rank.levelingrank.unstoppable"; color = ChatFormatting.RED; }
            case 8 -> { key = "rank.levelingrank.legend"; color = ChatFormatting.DARK_PURPLE; }
            // Tier 9 and every tier above it end here, so maximums beyond 100 keep the same top
            // rank.
            default -> { key = "rank.levelingrank.immortal"; color = ChatFormatting.DARK_RED; }
        }

        // The key is resolved to plain text here, so the title component built from it carries
        // only the tier colour as formatting.
        String text = Component.m_237115_(key).getString();
        return new Rank(text, color);
    }
}
