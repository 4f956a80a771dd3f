/*
 * Casts challenge crystals by using them and ticking the game, then reads the action-bar lines; a
 * cast takes 60 ticks in all. One player meets every requirement and starts a challenge, which
 * uses up the crystal. Another is refused in turn for missing points, missing kills, a crystal
 * above his difficulty and an already active challenge, and each refusal leaves the crystal whole.
 * Each test logs its player out as its last step.
 */
package com.talvevio.levelingrank.item;

import com.talvevio.levelingrank.arena.ChallengeEventManager;
import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelDifficultyData;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** A player holds a challenge crystal for its 3-second cast; the server checks the requirements and spends it only when the challenge starts. */
class ChallengeCrystalTest {
    private final Singleplayer game = Singleplayer.get();

    /**
     * Each test passes its own x, so players and mobs from different tests don't meet.
     */
    private ServerPlayer login(String name, int x) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.m_8999_(game.server.m_129783_(), x, 64, 0, 0, 0);
        return player;
    }

    /** Right-click with the crystal and hold it for the given ticks; returns the action-bar lines the player got. */
    private List<String> cast(ServerPlayer player, ItemStack crystal, int ticks) {
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        int before = player.standInMessages.size();
        player.f_8941_.useItem(player, player.m_9236_(), crystal, InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks; i++) game.tick();
        // Only action-bar lines added during this cast are kept.
        return player.standInMessages.subList(before, player.standInMessages.size()).stream().filter(m -> m.startsWith("[action bar]")).toList();
    }

    private static ILevelDifficultyData data(ServerPlayer player) {
        return player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    @Test
    void holdingTheCrystalStartsTheChallengeAndSpendsIt() {
        ServerPlayer player = login("CrystalCaster", 4000);
        game.command("lr set hard CrystalCaster");
        ItemStack crystal = new ItemStack(ModItems.HARD_CRYSTAL.get());
        // 59 ticks give no message; one more tick completes the 60-tick cast.
        assertEquals(List.of(), cast(player, crystal, 59));
        assertEquals("[action bar] The challenge has started!", cast(player, crystal, 1).get(0));
        // The stack is emptied only once the challenge has started.
        assertTrue(crystal.m_41619_());
        assertTrue(ChallengeEventManager.hasActiveEvent(player));
        game.server.m_6846_().standInLogout(player);
    }

    @Test
    void requirementsRefuseTheCastAndKeepTheCrystal() {
        ServerPlayer player = login("CrystalNovice", 4200);
        ItemStack crystal = new ItemStack(ModItems.HARD_CRYSTAL.get());
        // With 0 of the 100 points, the cast is refused after the full 60 ticks.
        assertEquals(List.of("[action bar] You need the maximum points: 0/100"), cast(player, crystal, 60));
        game.command("lr maxpoints CrystalNovice");
        assertEquals(List.of("[action bar] You need to defeat 5 entity.minecraft.zombie first."), cast(player, crystal, 60));
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1000); // a strong weapon's pierce (part 002), so hits do damage
        // Five zombies spawned at 4201, each hit for 1000 by the player, supply the kill count
        // checked next.
        for (int i = 0; i < 5; i++) {
            Mob zombie = EntityType.ZOMBIE.m_20615_(player.m_9236_());
            zombie.m_6034_(4201, 64, 0);
            player.m_9236_().m_7967_(zombie);
            zombie.m_6469_(player.m_9236_().damageSources().playerAttack(player), 1000);
        }
        assertEquals(5, data(player).getActiveKillCount());
        // After 30 of the 60 ticks nothing has happened yet; releaseUsingItem then drops that
        // cast.
        assertEquals(List.of(), cast(player, new ItemStack(ModItems.EXPERT_CRYSTAL.get()), 30));
        player.releaseUsingItem();
        // A full 60-tick Expert cast is refused by the difficulty rule.
        assertEquals(List.of("[action bar] You must first reach the difficulty before this crystal's."), cast(player, new ItemStack(ModItems.EXPERT_CRYSTAL.get()), 60));
        // The Hard crystal, refused twice above, is still whole.
        assertEquals(1, crystal.m_41613_());

        assertEquals("[action bar] The challenge has started!", cast(player, crystal, 60).get(0));
        ItemStack second = new ItemStack(ModItems.HARD_CRYSTAL.get());
        // A second challenge is refused while one runs, and its crystal is not spent.
        assertEquals(List.of("[action bar] A challenge is already active."), cast(player, second, 60));
        assertEquals(1, second.m_41613_());
        game.server.m_6846_().standInLogout(player);
    }
}
