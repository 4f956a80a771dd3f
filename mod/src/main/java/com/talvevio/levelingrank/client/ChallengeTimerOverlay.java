package com.talvevio.levelingrank.client;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

// Not registered: arena/ChallengeTimerOverlay alone registers the overlay levelingrank_timer_hud.
public class ChallengeTimerOverlay {

    public static final IGuiOverlay TIMER_HUD = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
        if (!ClientChallengeData.isActiveAndNearby())
            return;

        int ticks = ClientChallengeData.getTimeTicks();
        // Nothing is drawn once the timer reaches zero.
        if (ticks <= 0)
            return;

        // Smooth the timer between server ticks
        float ticksInterpolated = ticks - partialTick;
        // Twenty ticks make a second. Subtracting partialTick counts down through the frame, so
        // 6001 ticks with partialTick 0.5 gives 300.025 seconds, which shows 05:00.
        float totalSeconds = ticksInterpolated / 20.0f;

        int minutes = (int) (totalSeconds / 60.0f);
        int seconds = (int) (totalSeconds % 60.0f);

        String timeStr = String.format("%02d:%02d", minutes, seconds);
        Component timerComponent = Component.m_237110_("hud.levelingrank.timer", new Object[] { timeStr });

        // Format and draw near top center
        String line = timerComponent.getString();

        int x = screenWidth / 2 - gui.m_93082_().m_92895_(line) / 2;
        int y = 45;

        // Color changes based on time remaining
        // >= 5 mins: Green
        // < 5 mins: Yellow
        // < 2 mins: Red
        int color;
        // Colour depends on whole minutes only, so 04:59 is yellow and 01:59 is red.
        if (minutes < 2) {
            color = 0xFF5555; // Red
        } else if (minutes < 5) {
            color = 0xFFFF55; // Yellow
        } else {
            color = 0x55FF55; // Green
        }

        graphics.m_280056_(gui.m_93082_(), line, x, y, color, true);

    };
}
