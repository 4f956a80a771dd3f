package com.talvevio.levelingrank.client.hud;

import com.talvevio.levelingrank.config.LevelingRankConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * HUD d'affichage de l'XP gagné au centre de l'écran.
 * Affiche un compteur dynamique qui s'accumule tant que les gains sont espacés de moins de 5 secondes.
 * Format : "+{total accumulé} XP" en grand suivi de "+{gain}" qui s'élève et disparaît.
 */
public class ClientXPHud {

    // Une entrée d'XP flottante
    private static class XpEntry {
        /**
         * The amount is always positive, because onXPUpdated drops gains of zero or less before it
         * creates an entry.
         */
        final int amount;
        final long startTime;
        float offsetY; // décalage vertical en pixels (0 = position de base)

        XpEntry(int amount, long startTime) {
            this.amount = amount;
            this.startTime = startTime;
            this.offsetY = 0;
        }
    }

    /**
     * This list is shared by onXPUpdated and render. The oldest entry sits at index 0 and the
     * newest at the end.
     */
    private static final List<XpEntry> ENTRIES = new ArrayList<>();

    // Durée de vie d'une entrée flottante
    private static final long FLOAT_LIFE_MS = 1000;
    // Nombre de pixels que le texte monte pendant sa vie (le montée est constante)
    private static final float FLOAT_RISE_Y = 18f;
    // Limite max d'entrées affichées pour éviter le spam
    private static final int MAX_ENTRIES = 20;
    // espacement vertical entre les entrées
    private static final int LINE_SPACING = 10;

    // Accumulation XP sur une fenêtre glissante
    private static final long ACCUM_WINDOW_MS = 5000; // le total reset après 5s d'inactivité
    private static int accumulatedXp = 0;
    private static long lastGainTime = 0;

    /**
     * Appelé quand l'XP change.
     * Accumule les gains et alimente la liste d'entrées flottantes.
     */
    public static void onXPUpdated(int newXP, int oldXP) {
        int gained = newXP - oldXP;
        // Only positive deltas count, so a loss never lowers the counter and never adds a floating
        // entry.
        if (gained <= 0) return; // ignorer les pertes

        long now = System.currentTimeMillis();
        
        // -- Accumulation --
        // Si le dernier gain est vieux de > 5s, on reset le total (nouvelle série)
        // Sinon on accumule
        if (now - lastGainTime > ACCUM_WINDOW_MS) {
            // The window runs from the last gain, not the first. Gains of 5 at 0 ms and 3 at 4000
            // ms show +8, and another 2 at 8000 ms makes +10. Since lastGainTime starts at 0, the
            // very first gain always starts a new series.
            accumulatedXp = gained;
        } else {
            accumulatedXp += gained;
        }
        lastGainTime = now;

        // Limiter le nombre d'entrées flottantes
        if (ENTRIES.size() >= MAX_ENTRIES) {
            // At the cap of 20 the oldest entry is dropped, so the newest gain is always shown.
            ENTRIES.remove(0);
        }
        ENTRIES.add(new XpEntry(gained, now));
    }

    /**
     * Appelé depuis LevelingRankHudOverlay après le rendu de la boîte.
     * Affiche le compteur accumulé en gros + les entrées flottantes qui montent.
     *
     * @param gfx      contexte de rendu
     * @param width    largeur écran
     * @param height   hauteur écran
     */
    public static void render(GuiGraphics gfx, int width, int height) {
        if (!LevelingRankConfig.SHOW_XP_FLOATING_HUD.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        long now = System.currentTimeMillis();

        // Expiration de la fenêtre d'accumulation
        if (accumulatedXp <= 0 || (now - lastGainTime) > ACCUM_WINDOW_MS) {
            // The counter is also cleared here because onXPUpdated only runs on a new gain.
            // Without this, an old total would stay on screen indefinitely.
            accumulatedXp = 0;
        }

        // Position de base : juste à DROITE du centre (au niveau du crosshair, +10px à droite)
        int baseX = width / 2 + 10;
        int baseY = height / 2 - 14; // juste au-dessus du crosshair

        int mainColor = 0x00FF00; // vert

        // Afficher le total accumulé si > 0
        if (accumulatedXp > 0) {
            String mainText = "+" + accumulatedXp + " XP";
            float scaleMain = 1.25f;
            PoseStack pose = gfx.m_280168_();
            // The push/pop pair keeps this translate and scale from leaking into later drawing.
            pose.m_85836_();
            pose.m_252880_(baseX, baseY, 0);
            pose.m_85841_(scaleMain, scaleMain, 1f);
            gfx.m_280056_(mc.f_91062_, mainText, 0, 0, mainColor, false);
            pose.m_85849_();
        }

        // Afficher les entrées flottantes (qui montent depuis le haut du compteur)
        if (ENTRIES.isEmpty()) return;

        // Nettoyer les entrées expirées
        Iterator<XpEntry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            XpEntry e = it.next();
            long elapsed = now - e.startTime;
            // Expired entries are removed before drawing. That way index i below counts only live
            // entries, and the stack closes up as old ones leave.
            if (elapsed > FLOAT_LIFE_MS) it.remove();
        }
        if (ENTRIES.isEmpty()) return;

        // Snapshot sûr pour itérer pendant le rendu
        List<XpEntry> snapshot = new ArrayList<>(ENTRIES);

        for (int i = 0; i < snapshot.size(); i++) {
            XpEntry e = snapshot.get(i);
            long elapsed = now - e.startTime;
            if (elapsed > FLOAT_LIFE_MS) continue;

            // Example: at 500 ms, progress is 0.5, the text has risen 9 px and alpha is 127.
            float progress = elapsed / (float) FLOAT_LIFE_MS;
            e.offsetY = progress * FLOAT_RISE_Y; // monte avec le temps

            String text = "+" + e.amount;
            int rawX = baseX + 20; // décalé à droite du compteur principal
            // Les entrées les plus récentes sont au-dessus des plus anciennes
            int rawY = (int) (baseY - e.offsetY - (i * LINE_SPACING));
            int alpha = (int) (255 * (1f - progress)); // fade-out
            // The font draws an alpha below 4 as opaque, so the last faint frames are skipped.
            if (alpha < 4) continue;
            // Alpha goes in the top byte, and the green channel matches mainColor.
            int color = (alpha << 24) | 0x0000FF00; // vert avec alpha

            float scaleFloat = 0.85f;
            PoseStack pose = gfx.m_280168_();
            pose.m_85836_();
            pose.m_252880_(rawX, rawY, 0);
            pose.m_85841_(scaleFloat, scaleFloat, 1f);
            gfx.m_280056_(mc.f_91062_, text, 0, 0, color, false);
            pose.m_85849_();
        }
    }
}
