// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerBossEvent): not the game's code.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Keeps its players, name, progress and visibility; the client draws the ones shown to its player (nothing is sent). */
public class ServerBossEvent extends BossEvent {
    /** Stand-in: the events shown to some player, which the client's boss bar overlay draws when they include its player. */
    public static final Set<ServerBossEvent> standInShown = new LinkedHashSet<>();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) { players.add(player); standInShown.add(this); }

    public void m_6539_(ServerPlayer player) { players.remove(player); if (players.isEmpty()) standInShown.remove(this); }

    public void m_7706_() { players.clear(); standInShown.remove(this); }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    public boolean m_8323_() { return visible; }

    public void m_8321_(boolean visible) { this.visible = visible; }
}
