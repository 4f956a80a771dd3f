// Stand-in for Minecraft 1.20.1 (net.minecraft.server.MinecraftServer): not the game's code.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An integrated server with the overworld, the nether and the end. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) levels.put(key, new ServerLevel(this, key));
        playerList = new PlayerList(this);
        commands = new Commands();
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public int m_129921_() { return tickCount; }
    /** Stand-in: false makes this a server the client joins over the network (isSingleplayer false). */
    public boolean standInSingleplayer = true;
    public boolean m_129792_() { return standInSingleplayer; }

    /** tell: the task runs after the current (or next) tick. */
    public void m_6937_(TickTask task) { pendingTasks.add(task); }

    /** Stand-in: one server tick: ServerTickEvent START, each level's tick, ServerTickEvent END, the queued tasks, then the client's tick. */
    public void standInTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        List<TickTask> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        tasks.forEach(TickTask::run);
        standin.ClientSync.tick();
    }
}
