package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws "<Name> [Lv.X]" above a non-player living entity, only while the crosshair is on it.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT)
public class RenderLevelEntity {

    @SubscribeEvent
    public static void onRenderEntityLevel(RenderNameTagEvent event) {
        Entity entity = event.getEntity();

        // ✅ Mobs
        if (!(entity instanceof LivingEntity mob)) return;
        if (entity instanceof Player) return; // players show their rank via the title renderer

        // Entity feature toggle
        if (!LevelingRankConfig.SHOW_MOB_LEVELS.get()) return;

        // This id string is compared as-is with the blacklist entries, so entries must be written
        // in the same form.
        String entityId = mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
        // Option: hide levels for blacklisted entities
        if (LevelingRankConfig.getLifeBonusEntityBlacklist().contains(entityId)) return;

        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc.f_91075_;
        if (camera == null) return;

        // Squared distance; the 4.0 threshold below means 2 blocks.
        double distSq = camera.m_20280_(mob);

        // 4) Skip when the camera is very close
        if (distSq < 4.0) return;

        // 3) Render distance check via Forge hook
        if (!ForgeHooksClient.isNameplateInRenderDistance(mob, distSq)) return;

        // 2) Level (default 1); skip if level <= 0
        int level = mob.getCapability(LevelDataProvider.LEVEL_CAPABILITY)
                .map(ILevelData::getLevel)
                .orElse(1);

        // A level of zero or below draws nothing.
        if (level <= 0) return;

        // 1) Only if the crosshair is on this entity
        HitResult hitResult = mc.f_91077_;
        // No hit or a non-entity hit skips; the cast below relies on this check.
        if (hitResult == null || hitResult.m_6662_() != HitResult.Type.ENTITY) return;

        EntityHitResult ehr = (EntityHitResult) hitResult;
        if (ehr.m_82443_() != mob) return;

        // Compose "<Name> [Lv.X]" and render it on a single line.
        Component name = mob.m_6095_().m_20676_();
        Component levelText = Component.m_237113_("[Lv." + level + "]")
                .m_130948_(Style.f_131099_.m_178520_(0xFFFF55));

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        Font font = mc.f_91062_;

        // Pushed after every early return, so each push is matched by the pop at the end.
        poseStack.m_85836_();

        // Base position (centered above the head)
        double y = mob.m_20206_() + 0.5F;
        poseStack.m_85837_(0.0, y, 0.0);

        // Face camera (billboard)
        poseStack.m_252781_(mc.m_91290_().m_253208_());

        // Default nametag scale (matches vanilla)
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Mirror vanilla behavior: if the entity is sneaking, disable the "see-through" pass (so it hides behind blocks).
        Font.DisplayMode displayMode = !mob.m_20163_() ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;

        // Single line: [name] [level]
        float gap = 4.0F;
        float totalWidth = font.m_92852_(name) + gap + font.m_92852_(levelText);
        // Centers the line: name 40 wide plus gap 4 plus level 30 gives 74, so drawing starts at
        // -37.
        float startX = -totalWidth / 2.0F;
        float y0 = 0.0F;

        // Background alpha from the text background opacity option
        int bgColor = (int) (mc.f_91066_.m_92141_(0.25F) * 255.0F) << 24;

        int levelColor = 0xFFFFFF; // we keep real color via Style, but we still need a visible "fill" color in vanilla font render
        float drawX = startX;

        // Draw the name (background pass, then normal pass)
        font.m_272077_(name, drawX, y0, levelColor, false, matrix, buffer, displayMode, bgColor, event.getPackedLight());
        font.m_272077_(name, drawX, y0, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.NORMAL, 0, event.getPackedLight());

        // Uses the same gap as totalWidth so the line stays centered.
        float levelX = drawX + font.m_92852_(name) + gap;

        // Draw the level (with its color)
        font.m_272077_(levelText, levelX, y0, levelColor, false, matrix, buffer, displayMode, bgColor, event.getPackedLight());
        font.m_272077_(levelText, levelX, y0, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.NORMAL, 0, event.getPackedLight());

        poseStack.m_85849_();

    }
}
