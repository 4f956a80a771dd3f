/*
 * Checks damage between a player and a zombie on a running server, where a hit is scaled by the
 * attacker's pierce over the target's armour score and capped at double. Levels are set directly
 * through the level capability to change the player's armour score, and hurt measures each hit as
 * the drop in health.
 */
package com.talvevio.levelingrank.attribute;

import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Damage between living entities scaled by the attacker's pierce against the target's armour score. */
class ArmorPierceDamageTest {
    private final Singleplayer game = Singleplayer.get();
    private ServerPlayer player;

    @AfterEach
    void logout() {
        game.server.m_6846_().standInLogout(player);
    }

    private LivingEntity spawnZombie() {
        LivingEntity zombie = EntityType.ZOMBIE.m_20615_(player.m_284548_());
        zombie.m_6021_(player.m_20185_(), 64, 2);
        player.m_284548_().m_7967_(zombie);
        return zombie;
    }


    private static ILevelData data(LivingEntity e) {
        return e.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    private static float hurt(LivingEntity target, net.minecraft.world.damagesource.DamageSource source, float amount) {
        float health = target.m_21223_();
        target.m_6469_(source, amount);
        return health - target.m_21223_();
    }

    @Test
    void damageFollowsPierceOverArmourScore() {
        player = game.server.m_6846_().standInLogin("PiercePlayer", UUID.nameUUIDFromBytes("PiercePlayer".getBytes()));
        player.m_6021_(33000, 64, 0);
        LivingEntity zombie = spawnZombie(); // level 1: pierce 148, armour score 37 + 17
        DamageSource byZombie = player.damageSources().mobAttack(zombie);
        float health = player.m_21223_();
        ((Mob) zombie).doHurtTarget(player);
        // 148 / 37 is 4, above the cap, so the hit lands at twice the zombie's attack damage
        // attribute.
        assertEquals(2 * zombie.getAttributeValue(Attributes.f_22281_), health - player.m_21223_(), 1e-4); // 148 / 37: at most double

        data(player).setLevel(2); // armour score 37 + 40 * 2
        // Level 2 gives 37 + 80 = 117, so 4 damage becomes 4 * 148 / 117, about 5.06; level 3
        // gives 157 and about 3.77.
        assertEquals(4 * 148 / 117.0, hurt(player, byZombie, 4), 1e-4);
        data(player).setLevel(3);
        assertEquals(4 * 148 / 157.0, hurt(player, byZombie, 4), 1e-4);
        assertEquals(0, hurt(zombie, player.damageSources().playerAttack(player), 4)); // an unarmed player has no pierce

        data(player).setLevel(20);
        // Permission level 2 lets the player run the command that sets the hard difficulty.
        player.standInPermissionLevel = 2;
        game.server.m_129892_().m_230957_(player.m_20203_(), "/lr set hard"); // part 001's gate for diamond swords
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // The WeaponPierce tag on the held sword sets the player's pierce, which shows in the
        // attribute after one tick.
        sword.m_41784_().m_128347_("WeaponPierce", 27);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        game.tick();
        assertEquals(27, player.m_21051_(ModAttributes.PIERCE.get()).m_22135_());
        // 27 pierce against the zombie's score of 54 halves the hit: 10 * 27 / 54 = 5.
        assertEquals(10 * 27 / 54.0, hurt(zombie, player.damageSources().playerAttack(player), 10), 1e-4);
    }
}
