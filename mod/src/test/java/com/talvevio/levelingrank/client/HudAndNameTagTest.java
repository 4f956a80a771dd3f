package com.talvevio.levelingrank.client;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.network.SetCustomTitleC2SPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD box and floating XP, and the level and rank name tags over mobs and players. */
class HudAndNameTagTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();
    private final ServerPlayer dev = game.player();
    private final double devX = dev.m_20185_(), devY = dev.m_20186_(), devZ = dev.m_20189_();

    @AfterEach
    void putDevBack() {
        dev.m_6021_(devX, devY, devZ);
        game.tick();
    }

    private static ILevelData data(Entity entity) {
        return entity.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    private Monster zombie(ServerLevel level, double x, double z) {
        Monster zombie = EntityType.ZOMBIE.m_20615_(level);
        zombie.m_6034_(x, 64, z);
        level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void theHudShowsLevelXpAndFloatingGains() {
        ServerLevel level = dev.m_284548_();
        dev.m_6021_(dev.m_20185_() + 5, dev.m_20186_(), dev.m_20189_()); // not idle: kills give XP
        game.tick();
        ILevelData data = data(dev);
        List<String> frame = mc.standInRenderFrame();
        String percent = String.format("%.2f", data.getXP() * 100.0 / data.getXPForNextLevel()).replace('.', ',') + "%";
        for (String text : List.of("[Lv]", String.valueOf(data.getLevel()), "[XP]", percent))
            assertTrue(frame.contains(text), () -> text + " in " + frame);
        assertEquals(1, frame.stream().filter("[Lv]"::equals).count(), "one box per frame");

        int xp = data.getXP(), lvl = data.getLevel();
        try {
            data.setXP(0); // far from the next level, whatever XP the other tests left Dev with
            data.setLevel(lvl); // sends it to the client
            kill(dev);
            assertEquals(lvl, data.getLevel());
            int gained = data.getXP();
            assertTrue(gained > 0);
            List<String> after = mc.standInRenderFrame();
            assertTrue(after.contains("+" + gained), after::toString);
            assertTrue(after.stream().anyMatch(t -> t.startsWith("+") && t.endsWith(" XP")), after::toString);

            ILevelData client = data(mc.f_91074_);
            int clientXp = client.getXP(), need = client.getXPForNextLevel();
            data.setXP(need - 1); // one kill short of the next level
            kill(dev);
            assertEquals(lvl + 1, data.getLevel());
            List<String> levelUp = mc.standInRenderFrame();
            assertTrue(levelUp.contains("+" + (need - clientXp + data.getXP())), () -> "a gain across a level floats too: " + levelUp);
        } finally {
            data.setLevel(lvl);
            data.setXP(xp);
        }
    }

    @Test
    void aReloginFloatsNoXp() {
        ILevelData data = data(dev);
        int xp = data.getXP(), lvl = data.getLevel();
        PlayerList players = game.server.m_6846_();
        try {
            data.setLevel(12);
            data.setXP(500);
            // Earlier gains may still float (and fade) when Dev logs out: nothing new may appear after.
            List<String> before = mc.standInRenderFrame().stream().filter(t -> t.startsWith("+")).toList();
            // The login gives the client a new player whose copy starts at level 1; the sync that fills it is no gain.
            players.standInLogout(dev);
            players.standInLogin("Dev", dev.m_20148_()).standInPermissionLevel = 4;
            assertEquals(12, data(mc.f_91074_).getLevel());
            List<String> after = mc.standInRenderFrame().stream().filter(t -> t.startsWith("+")).toList();
            assertTrue(before.containsAll(after), () -> "nothing floats for a relogin: " + before + " then " + after);
        } finally {
            data(game.player()).setXP(xp);
            data(game.player()).setLevel(lvl); // sends both to the client
        }
    }

    /** The player kills a zombie beside them (with pierce enough to pass the armor_score rule). */
    private void kill(ServerPlayer player) {
        Monster zombie = zombie(player.m_284548_(), player.m_20185_() + 3, player.m_20189_());
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1000);
        zombie.m_6469_(player.m_284548_().damageSources().playerAttack(player), 100000f);
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(0);
    }

    @Test
    void nameTagsShowTheAimedMobsLevelAndNearbyPlayersRank() {
        ServerLevel level = dev.m_284548_();
        double x = 6000.5, y = 64, z = 0.5;
        dev.m_6021_(x, y, z);
        ServerPlayer buddy = game.server.m_6846_().standInLogin("TagBuddy", UUID.nameUUIDFromBytes("TagBuddy".getBytes()));
        buddy.m_6021_(x, y, z + 8);
        Monster zombie = zombie(level, x + 5, z);
        game.tick();
        try {
            Entity zombieCopy = mc.f_91073_.m_6815_(zombie.m_19879_());
            String tag = "[Lv." + data(zombieCopy).getLevel() + "]";
            assertEquals(data(zombie).getLevel(), data(zombieCopy).getLevel());
            List<String> frame = mc.standInRenderFrame();
            assertFalse(frame.contains(tag), "not aimed at");
            assertTrue(frame.contains("Novice"), frame::toString);

            mc.f_91077_ = new EntityHitResult(zombieCopy);
            assertTrue(mc.standInRenderFrame().contains(tag));

            // The other player picks a custom title (T on his profile screen): Dev sees it over his head instead of the rank.
            SetCustomTitleC2SPacket.handle(new SetCustomTitleC2SPacket("Dragonslayer", true), () -> new NetworkEvent.Context(buddy));
            List<String> titled = mc.standInRenderFrame();
            assertTrue(titled.contains("Dragonslayer") && !titled.contains("Novice"), titled::toString);

            zombie.m_6021_(x + 2, y, z + 8); // within 4 blocks of the other player
            game.tick();
            assertFalse(mc.standInRenderFrame().contains("Dragonslayer"));
        } finally {
            data(buddy).setCustomTitle("");
            data(buddy).setCustomTitleEnabled(false);
            mc.f_91077_ = null;
            zombie.m_146870_();
            game.server.m_6846_().standInLogout(buddy);
        }
    }
}
