/*
 * Tests the rarity data that weapons and armour get in their tags when a player opens a loot chest
 * or kills a mob while holding that gear on it. The tests do not fix which rarity is rolled.
 * Instead they check that the rolled fields agree with the rarity util tables for whatever rarity
 * and tier came out. A stack tagged `PlayerCrafted` must stay without a rarity, and a second
 * opening of the chest must neither reroll anything nor show the client a different tag. Each test
 * logs in its own player at its own x, and `@AfterEach` logs that player out again.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Rarity rolled for weapons and armour found in chests and dropped by mobs a player kills. */
class LootRarityTest {
    /**
     * A rolled level-20 sword is accepted only with one of these three rarity keys.
     */
    private static final List<String> LOW_RARITIES = List.of("rarity.levelingrank.common", "rarity.levelingrank.uncommon", "rarity.levelingrank.rare");
    private final Singleplayer game = Singleplayer.get();
    /**
     * Set by `login`; each test calls `login` once, so `logout` always has a player to remove.
     */
    private ServerPlayer player;

    @AfterEach
    void logout() {
        game.server.m_6846_().standInLogout(player);
    }

    /**
     * The UUID comes from the name, so the same name always gives the same UUID.
     */
    private ServerPlayer login(String name, double x) {
        player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.m_6021_(x, 64, 0);
        return player;
    }

    /** The player right-clicks the top of the chest at pos: its menu opens. */
    private static void useChest(ServerPlayer p, BlockPos pos) {
        // The hit aims at the centre of the block's top face with an empty hand, as a plain right
        // click on the chest would.
        p.f_8941_.useItemOn(p, p.m_284548_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
        assertInstanceOf(ChestMenu.class, p.f_36096_);
    }

    /** The rolled melee fields: rarity for the weapon's level 20, a tier, and the bonus and pierce of both. */
    private static void assertRolledSword(CompoundTag tag) {
        String rarity = tag.m_128461_("WeaponRarity");
        int tier = tag.m_128451_("RarityTier");
        assertTrue(LOW_RARITIES.contains(rarity), rarity);
        // Accepts tiers 0 to 10 inclusive.
        assertTrue(tier >= 0 && tier <= 10);
        assertEquals(20, tag.m_128451_("RequiredLevel"));
        // The bonus is 0 at tier 0 and comes from the table for any higher tier; pierce comes from
        // the table even at tier 0.
        assertEquals(tier > 0 ? WeaponRarityUtil.getTierBonusPct(rarity, tier) : 0, tag.m_128459_("WeaponBonusPct"));
        assertEquals(WeaponRarityUtil.getTierPierce(rarity, tier), tag.m_128459_("WeaponPierce"));
    }

    @Test
    void chestItemsGetARarityOnceAndCraftedOnesNone() {
        login("ChestPlayer", 35000);
        ServerLevel level = player.m_284548_();
        BlockPos pos = new BlockPos(35000, 60, 1);
        level.setBlockAndUpdate(pos, Blocks.f_50087_.m_49966_());
        ServerPlayer dev = game.player();
        double devX = dev.m_20185_(), devY = dev.m_20186_(), devZ = dev.m_20189_();
        try {
            Container chest = (Container) level.m_7702_(pos);
            ItemStack sword = new ItemStack(Items.DIAMOND_SWORD), bow = new ItemStack(Items.BOW), chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
            ItemStack crafted = new ItemStack(Items.DIAMOND_SWORD);
            // The flag marks this sword as crafted, so it must come out of the chest without a
            // rarity.
            crafted.m_41784_().m_128379_("PlayerCrafted", true);
            List<ItemStack> loot = List.of(sword, bow, chestplate, crafted);
            for (int i = 0; i < loot.size(); i++) chest.m_6836_(i, loot.get(i));
            useChest(player, pos);
            // The rolls are read only after opening, so the checks below test rolls made when the
            // menu opened.
            player.m_6915_();

            assertRolledSword(sword.m_41783_());
            CompoundTag bowTag = bow.m_41783_();
            // Bows use their own ranged keys and table, not the melee ones.
            assertEquals(RangedRarityUtil.getTierPierce(bowTag.m_128461_("RangedWeaponRarity"), bowTag.m_128451_("RangedRarityTier")), bowTag.m_128459_("RangedPierce"));
            CompoundTag armour = chestplate.m_41783_();
            assertEquals(20, armour.m_128451_("ArmorLevel"));
            assertEquals(ArmorRarityUtil.getTierArmorScore(armour.m_128461_("ArmorRarity"), armour.m_128451_("ArmorRarityTier")), armour.m_128459_("ArmorScore"));
            assertFalse(crafted.m_41783_().m_128441_("WeaponRarity"));

            // Dev opens it next: nothing is rerolled, and his client's chest menu shows the rolled sword.
            CompoundTag before = sword.m_41783_().m_6426_();
            // Puts the dev player a block and a half from the chest on z and one block above its
            // base, so `useChest` can reach it.
            dev.m_6021_(35000.5, 61, 2.5);
            useChest(dev, pos);
            // The tick sends the opened menu's contents to the client.
            game.tick();
            assertEquals(before, sword.m_41783_());
            AbstractContainerMenu client = Minecraft.m_91087_().f_91074_.f_36096_;
            assertInstanceOf(ChestMenu.class, client);
            // Slot 0 of the client's menu holds the sword, since it was placed first.
            assertEquals(before, client.f_38839_.get(0).m_7993_().m_41783_());
            dev.m_6915_();
        } finally {
            // Closes the menu only if a failed assertion left it open, then returns the dev player
            // to where he stood and removes the chest.
            if (dev.f_36096_ instanceof ChestMenu) dev.m_6915_();
            dev.m_6021_(devX, devY, devZ);
            level.removeBlock(pos, false);
        }
    }

    @Test
    void dropsOfAKilledMobMayGetARarity() {
        login("DropPlayer", 35100);
        boolean swordRolled = false, armourRolled = false;
        // Each armour stand gets a fresh sword and chestplate. The loop stops at 80 kills, or
        // earlier once both items have been seen rolled. At the 30% chance named below, 80
        // unrolled drops of one item happen with a chance of 0.7^80, about 4e-13.
        for (int kill = 0; kill < 80 && !(swordRolled && armourRolled); kill++) {
            LivingEntity stand = EntityType.ARMOR_STAND.m_20615_(player.m_284548_());
            stand.m_6021_(35100, 64, 2);
            player.m_284548_().m_7967_(stand);
            ItemStack sword = new ItemStack(Items.DIAMOND_SWORD), chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
            stand.m_8061_(EquipmentSlot.MAINHAND, sword);
            stand.m_8061_(EquipmentSlot.CHEST, chestplate);
            // 1000 damage from the player's attack kills the stand in one hit, so its drops come
            // from a player kill.
            stand.m_6469_(player.damageSources().playerAttack(player), 1000);
            assertFalse(stand.m_6084_());
            if (sword.m_41783_().m_128441_("WeaponRarity")) {
                assertRolledSword(sword.m_41783_());
                swordRolled = true;
            }
            CompoundTag armour = chestplate.m_41783_();
            // The chestplate may have no tag at all when it was not rolled, so the null check
            // comes first.
            if (armour != null && armour.m_128441_("ArmorRarity")) {
                assertEquals(ArmorRarityUtil.getTierArmorScore(armour.m_128461_("ArmorRarity"), armour.m_128451_("ArmorRarityTier")), armour.m_128459_("ArmorScore"));
                armourRolled = true;
            }
        }
        assertTrue(swordRolled && armourRolled, "each drop has a 30% chance of a rarity");
    }
}
