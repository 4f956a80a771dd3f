/*
 * Logs in an owner and a stranger next to a newly spawned wolf and feeds it rare candy by
 * right-clicks, reading each reply from the action bar. With the owner on nightmare, the wolf
 * spawns at difficulty 3. The stranger is refused both while the wolf is wild and after the owner
 * tames it, and the owner is refused while the wolf matches his difficulty. Once the owner moves
 * to nightmare1, one candy raises the wolf to 4, rescales its health and base damage, fills its
 * health, and holds under later pet scaling.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.ldifficulty.DifficultyManager;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** A player feeds rare candy to a pet: only his own, tamed pet below his difficulty is raised to it. */
class RareCandyTest {
    private final Singleplayer game = Singleplayer.get();

    private ServerPlayer login(String name) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        // Every login lands at x 9000, so the wolf at 9001 is within reach of both players.
        player.m_8999_(game.server.m_129783_(), 9000, 64, 0, 0, 0);
        game.tick();
        return player;
    }

    /** The player holds the candy and right-clicks the pet; returns the action-bar reply. */
    private String feed(ServerPlayer player, ItemStack candy, TamableAnimal pet) {
        player.setItemInHand(InteractionHand.MAIN_HAND, candy);
        // Only messages added by this click are read. The last action-bar line is returned with
        // its 13-character "[action bar] " prefix cut off, or null if there was none.
        int before = player.standInMessages.size();
        player.m_36157_(pet, InteractionHand.MAIN_HAND);
        List<String> bar = player.standInMessages.subList(before, player.standInMessages.size()).stream().filter(m -> m.startsWith("[action bar] ")).toList();
        return bar.isEmpty() ? null : bar.get(bar.size() - 1).substring(13);
    }

    @Test
    void candyRaisesOwnTamedPetToTheOwnersDifficulty() {
        ServerPlayer owner = login("CandyOwner"), stranger = login("CandyStranger");
        try {
            candyRaisesOwnTamedPet(owner, stranger);
        } finally {
            game.server.m_6846_().standInLogout(owner);
            game.server.m_6846_().standInLogout(stranger);
        }
    }

    private void candyRaisesOwnTamedPet(ServerPlayer owner, ServerPlayer stranger) {
        // The wolf spawns next to him after this, and the assertion below expects it to record 3.
        game.command("lr set nightmare CandyOwner");
        TamableAnimal wolf = EntityType.WOLF.m_20615_(owner.m_9236_());
        wolf.m_6034_(9001, 64, 0);
        owner.m_9236_().m_7967_(wolf);
        game.tick();
        assertEquals(3, wolf.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
        ItemStack candy = new ItemStack(ModItems.RARE_CANDY.get(), 2);

        assertEquals("This pet has no owner.", feed(stranger, candy, wolf));
        owner.standInTame(wolf);
        assertEquals("This pet is not yours.", feed(stranger, candy, wolf));
        assertEquals("This pet is already at your difficulty.", feed(owner, candy, wolf));
        // None of the three refusals uses up candy: both pieces are left.
        assertEquals(2, candy.m_41613_());

        game.command("lr set nightmare1 CandyOwner");
        for (int i = 0; i < 20; i++) game.tick(); // part 002's pet scaling has set the tamed wolf's base health
        double maxHealth = wolf.m_21233_();
        // The wolf's base attack kept in NBT; the new difficulty's damage multiplier is checked
        // against it below.
        double baseDamage = wolf.getPersistentData().m_128459_("levelingrank_original_attack_damage");
        assertEquals("Your pet grows stronger!", feed(owner, candy, wolf));
        assertEquals(1, candy.m_41613_());
        assertEquals(4, wolf.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
        // The expected health divides out the old difficulty's multiplier and applies the new one:
        // max / m(3) × m(4).
        double raised = maxHealth / DifficultyManager.getHealthMultiplier(3) * DifficultyManager.getHealthMultiplier(4);
        assertEquals(raised, wolf.m_21233_(), 1e-3);
        // The candy also fills the wolf's health to its new max.
        assertEquals(wolf.m_21233_(), wolf.m_21223_(), 0.01);
        assertEquals(baseDamage * DifficultyManager.getDamageMultiplier(4), wolf.m_21051_(Attributes.f_22281_).m_22115_(), 0.01);
        // Another 20 ticks of pet scaling must not undo the raise.
        for (int i = 0; i < 20; i++) game.tick();
        assertEquals(raised, wolf.m_21233_(), 1e-3, "the candy's health holds under the pet scaling");

        // The wolf is removed so it doesn't stay in the shared world.
        wolf.m_146870_();
    }
}
