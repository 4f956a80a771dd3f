/*
 * Wraps one ServerBossEvent for a challenge and switches it between two modes. The purple wave
 * mode shows the activator's name, a kill count against a limit and the remaining time. The red
 * boss mode shows a boss name and the remaining time, with the bar as boss health. Each setter
 * rebuilds the translated text from remaining ticks formatted as mm:ss, reapplies color and
 * overlay, and clamps any bar fraction to 0..1. A UUID set mirrors who was added, so the boss
 * event is only told about real membership changes, and removeAll empties both together.
 */
package com.talvevio.levelingrank.arena;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public class ChallengeBossBar {

    /**
     * Every setter reapplies the color and overlay, so switching modes works in either direction.
     * For example, setProgress after setBossMode turns the bar purple again.
     */
    private static final BossEvent.BossBarColor WAVE_BAR_COLOR = BossEvent.BossBarColor.PURPLE;
    private static final BossEvent.BossBarColor BOSS_BAR_COLOR = BossEvent.BossBarColor.RED;

    private final ServerBossEvent bossEvent;
    /**
     * Membership is tracked by UUID, so any player object carrying an already stored UUID counts
     * as present in add, remove and hasPlayer.
     */
    private final Set<UUID> viewers = new HashSet<>();
    private final Component activatorName;
    /**
     * Floored at 1 so the kill fraction never divides by zero. For example, a limit of 0 becomes
     * 1, and 3 kills then give 3.0, which clamps to a full bar.
     */
    private final int maxKills;

    public ChallengeBossBar(Component activatorName, int currentKills, int maxKills, int timeRemainingTicks) {
        this.activatorName = activatorName;
        this.maxKills = Math.max(1, maxKills);

        this.bossEvent = new ServerBossEvent(
                buildWaveComponent(currentKills, this.maxKills, timeRemainingTicks),
                WAVE_BAR_COLOR,
                BossEvent.BossBarOverlay.PROGRESS
        );

        // The starting fill is the kill fraction. For example, 5 kills of 20 gives 0.25.
        this.bossEvent.m_142711_(clampProgress((float) currentKills / this.maxKills));
    }

    /**
     * Refreshes the wave text and kill fraction with the stored limit and also restores the wave
     * color and overlay, so it can follow boss mode directly.
     */
    public void setProgress(int currentKills, int timeRemainingTicks) {
        this.bossEvent.m_6456_(buildWaveComponent(currentKills, this.maxKills, timeRemainingTicks));
        this.bossEvent.m_142711_(clampProgress((float) currentKills / this.maxKills));
        this.bossEvent.m_6451_(WAVE_BAR_COLOR);
        this.bossEvent.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
    }

    /**
     * Uses any translation key with the formatted time as its only argument. The bar fraction is
     * left as it was.
     */
    public void setText(String key, int timeRemainingTicks) {
        this.bossEvent.m_6456_(Component.m_237110_(key, formatTime(timeRemainingTicks)));
        this.bossEvent.m_6451_(WAVE_BAR_COLOR);
        this.bossEvent.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
    }

    /**
     * Fills the bar to 1.0 when entering boss mode. Later setBossHealth calls then lower it.
     */
    public void setBossMode(Component bossName, int timeRemainingTicks) {
        this.bossEvent.m_6456_(buildBossComponent(bossName, timeRemainingTicks));
        this.bossEvent.m_6451_(BOSS_BAR_COLOR);
        this.bossEvent.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.m_142711_(1.0F);
    }

    /**
     * healthPercent is taken as a fraction, not a percentage: 0.4 shows 40%, while 75 would clamp
     * to a full bar.
     */
    public void setBossHealth(Component bossName, float healthPercent, int timeRemainingTicks) {
        this.bossEvent.m_6456_(buildBossComponent(bossName, timeRemainingTicks));
        this.bossEvent.m_142711_(clampProgress(healthPercent));
        this.bossEvent.m_6451_(BOSS_BAR_COLOR);
        this.bossEvent.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
    }

    public void addPlayer(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        // Set.add returns false for a UUID already present, so m_6543_ runs at most once per UUID
        // until that UUID is removed.
        if (viewers.add(uuid)) {
            this.bossEvent.m_6543_(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        // m_6539_ only runs for a UUID that was actually in the set, which mirrors addPlayer.
        if (viewers.remove(uuid)) {
            this.bossEvent.m_6539_(player);
        }
    }

    public boolean hasPlayer(ServerPlayer player) {
        return player != null && viewers.contains(player.m_20148_());
    }

    public void removeAll() {
        // The boss event is cleared before the set, so that afterwards addPlayer forwards again
        // for any player.
        bossEvent.m_7706_();
        viewers.clear();
    }

    /**
     * kills and killLimit fill the kill-count and limit slots of the progress text.
     */
    private Component buildWaveComponent(int kills, int killLimit, int timeRemainingTicks) {
        // The activator name goes in as a plain string from getString. Argument order is name,
        // kills, limit and time, which the translation key's slots have to match.
        return Component.m_237110_(
                "bossbar.levelingrank.challenge_progress",
                activatorName.getString(),
                kills,
                killLimit,
                formatTime(timeRemainingTicks)
        );
    }

    private Component buildBossComponent(Component bossName, int timeRemainingTicks) {
        return Component.m_237110_(
                "bossbar.levelingrank.challenge_boss",
                bossName.getString(),
                formatTime(timeRemainingTicks)
        );
    }

    /**
     * Converts at 20 ticks per second and treats negative input as 0. For example, 1250 ticks
     * gives 62 s and "01:02". Minutes are not wrapped at 59, so 72000 ticks gives "60:00".
     */
    private String formatTime(int ticks) {
        int totalSeconds = Math.max(0, ticks) / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Keeps any bar value within 0 to 1. For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    private float clampProgress(float progress) {
        return Math.max(0.0F, Math.min(1.0F, progress));
    }
}
