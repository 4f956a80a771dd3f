/*
 * Renders a challenge countdown on the client HUD from the static state in ClientChallengeData. It
 * draws nothing unless a challenge is active, the player is in range and ticks remain. Otherwise
 * it turns the remaining ticks into a centered mm:ss line colored by urgency.
 */
package com.talvevio.levelingrank.arena;

import com.talvevio.levelingrank.client.ClientChallengeData;

import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ChallengeTimerOverlay {

    /**
     * At 20 ticks per second, 2400 ticks is 120 seconds and 6000 ticks is 300 seconds; red is
     * checked first, so it wins at or below 2400.
     */
    private static final int RED_THRESHOLD_TICKS = 40 * 60; // 2400
    private static final int YELLOW_THRESHOLD_TICKS = 5 * 60 * 20; // 6000

    public static final IGuiOverlay TIMER_HUD = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
        if (!ClientChallengeData.isActiveAndNearby()) return;

        int ticks = ClientChallengeData.getTimeTicks();
        if (ticks <= 0) return;

        // Subtracting partialTick smooths the count between ticks, and ceil keeps a leftover
        // fraction from showing early, e.g. 1201 minus 0.5 gives 60.025 s, rounded up to 61, shown
        // as 01:01.
        float ticksInterpolated = Math.max(0f, ticks - partialTick);
        int totalSeconds = (int) Math.ceil(ticksInterpolated / 20.0f);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String timeStr = String.format("%02d:%02d", minutes, seconds);

        Component timerComponent = Component.m_237110_("hud.levelingrank.timer", timeStr);
        String line = timerComponent.getString();

        // Centered horizontally
        int x = (screenWidth / 2) - (gui.m_93082_().m_92895_(line) / 2);
        int y = 45; // Near the top of the screen

        // Visual Urgency
        int color;
        // The color comes from the raw tick count, not the interpolated value.
        if (ticks <= RED_THRESHOLD_TICKS) {
            color = 0xFF5555; // Red
        } else if (ticks <= YELLOW_THRESHOLD_TICKS) {
            color = 0xFFFF55; // Yellow
        } else {
            color = 0x55FF55; // Green
        }

        graphics.m_280056_(gui.m_93082_(), line, x, y, color, true);
    };

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerBelow(
                VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(),
                "levelingrank_timer_hud",
                TIMER_HUD
        );
    }
}
