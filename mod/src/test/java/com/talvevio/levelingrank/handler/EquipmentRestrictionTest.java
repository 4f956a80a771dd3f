/*
 * Checks the level and rarity gates on gear the player made. Crafting or smithing writes NBT tags
 * (required level, rolled rarity, tier, bonus, pierce or armour score), and each test reads them
 * back against the rarity util classes. It then attacks, shoots or equips at level 1, raises the
 * level, and checks both the refusal and the bonus. login stores the player in the single player
 * field that @AfterEach logs out, so each test logs in exactly one player at its own x. /lr set
 * nightmare makes part 001's difficulty gate pass, leaving only part 002's level gate under test.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.util.ArmorRarityUtil;
import com.talvevio.levelingrank.util.RangedRarityUtil;
import com.talvevio.levelingrank.util.WeaponRarityUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Melee, ranged and armour restrictions by level and rarity, with their bonuses. */
class EquipmentRestrictionTest {
    /**
     * These are the rarities a roll at level 20 is expected to give; epic is shown further down to
     * need level 25.
     */
    private static final List<String> LOW_RARITIES = List.of("rarity.levelingrank.common", "rarity.levelingrank.uncommon", "rarity.levelingrank.rare");
    private final Singleplayer game = Singleplayer.get();
    private ServerPlayer player;

    /** A fresh player at level 1, whose part-001 difficulty allows diamond and netherite gear. */
    private ServerPlayer login(String name, double x) {
        // The UUID comes from the name, so a rerun with the same name gets the same player
        // identity.
        player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        player.m_6021_(x, 64, 0);
        // Permission level 2 lets the player run /lr; it stays raised for the rest of the test.
        player.standInPermissionLevel = 2;
        // The command runs from the player's own source, so "/lr set nightmare" applies to him
        // without naming him.
        game.server.m_129892_().m_230957_(player.m_20203_(), "/lr set nightmare");
        return player;
    }

    @AfterEach
    void logout() {
        game.server.m_6846_().standInLogout(player);
    }

    private static ILevelData data(ServerPlayer player) {
        return player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** Crafts the stack and takes it out of the inventory's first slot, where it went. */
    private ItemStack craft(ItemStack stack) {
        player.standInCraft(stack);
        // set returns the stack it replaces, so this both hands back the crafted item and empties
        // slot 0 for the next craft.
        return player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
    }

    private LivingEntity target() {
        LivingEntity stand = EntityType.ARMOR_STAND.m_20615_(player.m_284548_());
        // The stand is placed at the player's x and one block along z, within reach of his attack.
        stand.m_6021_(player.m_20185_(), 64, 1);
        player.m_284548_().m_7967_(stand);
        return stand;
    }

    private static float hurt(LivingEntity target, DamageSource source, float amount) {
        float health = target.m_21223_();
        target.m_6469_(source, amount);
        // Damage is measured as lost health, so a refused hit reads as 0.
        return health - target.m_21223_();
    }

    private String lastMessage() {
        return player.standInMessages.get(player.standInMessages.size() - 1);
    }

    @Test
    void meleeWeaponNeedsItsLevelAndRarityAndAddsItsBonus() {
        login("MeleePlayer", 34000);
        ItemStack sword = craft(new ItemStack(Items.DIAMOND_SWORD));
        CompoundTag tag = sword.m_41783_();
        String rarity = tag.m_128461_("WeaponRarity");
        assertTrue(tag.m_128471_("PlayerCrafted"));
        // A diamond sword carries required level 20.
        assertEquals(20, tag.m_128451_("RequiredLevel"));
        assertTrue(LOW_RARITIES.contains(rarity), rarity); // rolled at the weapon's level 20
        assertEquals(0, tag.m_128451_("RarityTier"));
        assertEquals(WeaponRarityUtil.getTierBonusPct(rarity, 1), tag.m_128459_("WeaponBonusPct"));
        assertEquals(WeaponRarityUtil.getTierPierce(rarity, 0), tag.m_128459_("WeaponPierce"));

        player.standInEquip(EquipmentSlot.MAINHAND, sword);
        LivingEntity stand = target();
        player.m_5706_(stand);
        assertEquals(stand.m_21233_(), stand.m_21223_());
        // At level 1 the attack is refused: the stand keeps full health and the requirement names
        // level 20.
        assertEquals("[action bar] Requirement to use this weapon: level 20", lastMessage());

        data(player).setLevel(20);
        // The attack attribute is read with the sword equipped, so it already holds the base
        // damage.
        float damage = (float) player.getAttributeValue(Attributes.f_22281_);
        player.m_5706_(stand);
        // Base 1 plus the diamond sword's 6 makes 7, and the bonus percentage applies to that 7.
        // For a pct of 0.1 the stand loses 7 + 0.7 = 7.7.
        assertEquals(damage + 7 * tag.m_128459_("WeaponBonusPct"), stand.m_21233_() - stand.m_21223_(), 1e-4); // base 1 + 6

        // The tag read before equipping is rewritten to epic, which the expected message shows is
        // above a level-20 player.
        tag.m_128359_("WeaponRarity", "rarity.levelingrank.epic"); // unlocked at level 25
        float health = stand.m_21223_();
        player.m_5706_(stand);
        assertEquals(health, stand.m_21223_());
        assertEquals("[action bar] This weapon's rarity is above your level: Epic", lastMessage());
    }

    @Test
    void smithingAndTheInventoryTickTagWeapons() {
        login("SmithPlayer", 34100);
        // Smithing into netherite tags the result like a craft, but with required level 40 and a
        // rarity rolled at 40.
        player.standInSmith(new ItemStack(Items.NETHERITE_SWORD));
        ItemStack sword = player.m_150109_().f_35974_.get(0);
        assertTrue(sword.m_41783_().m_128471_("PlayerCrafted"));
        assertEquals(40, sword.m_41783_().m_128451_("RequiredLevel"));
        assertTrue(List.of("rarity.levelingrank.uncommon", "rarity.levelingrank.rare", "rarity.levelingrank.epic")
                .contains(sword.m_41783_().m_128461_("WeaponRarity"))); // rolled at level 40

        // A plain sword given to the player goes to slot 1, because slot 0 still holds the
        // netherite sword.
        player.m_36356_(new ItemStack(Items.DIAMOND_SWORD));
        ItemStack found = player.m_150109_().f_35974_.get(1);
        for (int i = 0; i < 40; i++) game.tick();
        assertEquals(20, found.m_41783_().m_128451_("RequiredLevel"));
        // Within those ticks the inventory pass adds the required level, but no rarity, to a sword
        // the player did not make.
        assertFalse(found.m_41783_().m_128441_("WeaponRarity"));
    }

    @Test
    void rangedWeaponNeedsItsLevelAndAddsItsBonusAndPierce() {
        login("RangedPlayer", 34200);
        ItemStack crossbow = craft(new ItemStack(Items.CROSSBOW));
        CompoundTag tag = crossbow.m_41783_();
        String rarity = tag.m_128461_("RangedWeaponRarity");
        assertTrue(tag.m_128471_("RangedPlayerCrafted"));
        // A crossbow requires level 10.
        assertEquals(10, tag.m_128451_("RangedRequiredLevel"));
        assertEquals(0, tag.m_128451_("RangedRarityTier"));
        assertEquals(RangedRarityUtil.getTierPierce(rarity, 0), tag.m_128459_("RangedPierce"));

        player.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
        AbstractArrow arrow = EntityType.ARROW.m_20615_(player.m_284548_());
        arrow.setOwner(player);
        LivingEntity stand = target();
        DamageSource shot = player.damageSources().arrow(arrow, player);
        // At level 1, an arrow from a player holding the crossbow does no damage.
        assertEquals(0, hurt(stand, shot, 6));
        data(player).setLevel(10);
        // At level 10 the 6 damage is raised by the tier-1 bonus; a bonus of 0.05 would give 6 ×
        // 1.05 = 6.3.
        assertEquals(6 * (1 + RangedRarityUtil.getTierBonusPct(rarity, 1)), hurt(stand, shot, 6), 1e-4);
        game.tick();
        // After one tick, the pierce attribute's value equals the crossbow's stored pierce.
        assertEquals(tag.m_128459_("RangedPierce"), player.m_21051_(ModAttributes.PIERCE.get()).m_22135_(), 1e-9);
    }

    @Test
    void armourBelowThePlayersLevelIsDroppedOnEquip() {
        login("ArmourPlayer", 34300);
        ItemStack chestplate = craft(new ItemStack(Items.DIAMOND_CHESTPLATE));
        CompoundTag tag = chestplate.m_41783_();
        String rarity = tag.m_128461_("ArmorRarity");
        assertTrue(tag.m_128471_("PlayerCrafted"));
        assertEquals(20, tag.m_128451_("ArmorLevel"));
        assertEquals(0, tag.m_128451_("ArmorRarityTier"));
        double score = ArmorRarityUtil.getTierArmorScore(rarity, 0);
        assertTrue(score > 0);
        assertEquals(score, tag.m_128459_("ArmorScore"));

        player.standInEquip(EquipmentSlot.CHEST, chestplate);
        // The chestplate is refused at level 1: the slot stays empty, and it is dropped into the
        // world with a message.
        assertTrue(player.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertTrue(player.m_284548_().standInEntities().stream().anyMatch(e -> e instanceof ItemEntity item && item.m_32055_().m_41720_() == Items.DIAMOND_CHESTPLATE));
        assertEquals("[action bar] Requirement to wear this armor: level 20", lastMessage());

        data(player).setLevel(20);
        double armour = player.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_();
        // A copy is equipped, since the first stack was dropped into the world.
        player.standInEquip(EquipmentSlot.CHEST, chestplate.m_41777_());
        game.tick();
        assertFalse(player.m_6844_(EquipmentSlot.CHEST).m_41619_());
        // The stored score is truncated to an int before it is added, so 12.7 would add 12.
        assertEquals(armour + (int) score, player.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_());
    }

    @Test
    void armourRefusedByBothPartsIsDroppedOnce() {
        login("DoubleRefusalPlayer", 42300);
        // At Normal, part 001 refuses diamond armour (Hard); at level 1, part 002 refuses it too (level 20).
        game.server.m_129892_().m_230957_(player.m_20203_(), "/lr set normal");
        ItemStack chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        player.standInEquip(EquipmentSlot.CHEST, chestplate);
        assertTrue(player.m_6844_(EquipmentSlot.CHEST).m_41619_());
        // Drops are matched by identity with the equipped stack, so drops from other tests cannot
        // be counted.
        List<ItemEntity> drops = player.m_284548_().standInEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.m_32055_() == chestplate)
                .map(e -> (ItemEntity) e).toList();
        // The drops are discarded before the assertion, so they leave the world even when the
        // count is wrong.
        drops.forEach(ItemEntity::m_146870_);
        assertEquals(1, drops.size());
    }
}
