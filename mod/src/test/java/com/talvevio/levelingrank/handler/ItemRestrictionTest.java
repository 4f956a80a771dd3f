/*
 * Checks the difficulty rules read from levelingrank_restrictions.json for attacking, mining and
 * wearing. The expected messages map difficulty 0 to Normal, 1 to Hard and 2 to Expert. player()
 * sets the difficulty on the capability, sets level 50 and a huge pierce so part 002's gates stay
 * out of the way, and places the held item. Every test logs out its players in a finally block.
 * The last test rewrites the config file on disk, reloads the rules as at setup, and restores the
 * file and rules afterwards.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** levelingrank_restrictions.json: items and blocks need a difficulty to attack with, mine with or mine, and to wear. */
class ItemRestrictionTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A player of that difficulty holding the item; level 50 and a strong pierce put part 002's gates and armour rule out of the way. */
    private ServerPlayer player(String name, int difficulty, Item held) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new).setLevel(50);
        // The base pierce of 1e6 lets hits get past the monsters' armour score.
        player.m_21051_(ModAttributes.PIERCE.get()).m_22100_(1e6);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        // All players stand far out at 32000, away from the areas the other tests use.
        player.m_6021_(32000.5, 64, 32000.5);
        return player;
    }

    private static String last(ServerPlayer player) {
        return player.standInMessages.get(player.standInMessages.size() - 1);
    }

    private boolean breaks(ServerPlayer player, Block block, int x) {
        BlockPos pos = new BlockPos(x, 64, 32000);
        overworld.setBlockAndUpdate(pos, block.m_49966_());
        // destroyBlock reports whether the block actually broke, which is false when a rule
        // refuses it.
        return player.f_8941_.destroyBlock(pos);
    }

    @Test
    void aRestrictedWeaponDoesNoDamageBelowItsDifficulty() {
        try {
            // Difficulty 0 must be refused with the Hard requirement, while difficulty 1 damages
            // the zombie with the same sword.
            for (int difficulty = 0; difficulty <= 1; difficulty++) {
                ServerPlayer player = player("RestrictSword" + difficulty, difficulty, Items.DIAMOND_SWORD);
                Mob zombie = EntityType.ZOMBIE.m_20615_(overworld);
                zombie.m_6034_(32000, 64, 32000);
                overworld.m_7967_(zombie);
                float health = zombie.m_21223_();
                player.m_5706_(zombie);
                if (difficulty == 0) {
                    assertEquals(health, zombie.m_21223_());
                    assertEquals("[action bar] Requirement to use this: Hard", last(player));
                } else assertTrue(zombie.m_21223_() < health);
            }
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }

    @Test
    void miningTakesTheStricterOfToolAndBlockAndArmourIsTakenOff() {
        try {
            ServerPlayer normal = player("RestrictMineNormal", 0, Items.DIAMOND_SWORD);
            // With a diamond sword at Normal, the block itself needs Hard.
            assertFalse(breaks(normal, Blocks.f_50069_, 32000));
            assertEquals("[action bar] Requirement to mine this block: Hard", last(normal));
            ServerPlayer hard = player("RestrictMineHard", 1, Items.NETHERITE_SWORD);
            assertFalse(breaks(hard, Blocks.ENCHANTING_TABLE, 32001));
            // The expert below breaks the same table, so the table needs Expert at most; the
            // Nightmare named here is the stricter requirement, from the netherite sword.
            assertEquals("[action bar] Requirement to mine this block: Nightmare", last(hard));
            ServerPlayer expert = player("RestrictMineExpert", 2, Items.DIAMOND_SWORD);
            assertTrue(breaks(expert, Blocks.ENCHANTING_TABLE, 32002));

            normal.standInEquip(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
            // The Normal player loses the chestplate at once, with the generic use message instead
            // of an armour-level one.
            assertTrue(normal.m_6844_(EquipmentSlot.CHEST).m_41619_());
            assertEquals("[action bar] Requirement to use this: Hard", last(normal));
            assertTrue(overworld.standInEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                    && item.m_32055_().m_41720_() == Items.DIAMOND_CHESTPLATE && e.m_20280_(normal) < 4), "dropped at the player");
            hard.standInEquip(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
            // At Hard the same chestplate stays on.
            assertSame(Items.DIAMOND_CHESTPLATE, hard.m_6844_(EquipmentSlot.CHEST).m_41720_());
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }

    @Test
    void aFileThatDoesNotParseAtLoadLeavesTheBundledRulesInForce() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/levelingrank_restrictions.json");
        // The original text is kept so the finally block can write it back.
        String original = Files.readString(file);
        try {
            // Removing the comma after "hard" makes the JSON fail to parse.
            Files.writeString(file, original.replace("\"hard\",", "\"hard\"")); // a comma left out
            ItemRestrictionManager.loadRestrictions(); // as at the game's setup
            ServerPlayer normal = player("RestrictBrokenFile", 0, Items.f_42517_);
            BlockPos pos = new BlockPos(32003, 64, 32000);
            overworld.setBlockAndUpdate(pos, Blocks.ENCHANTING_TABLE.m_49966_());
            normal.f_8941_.useItemOn(normal, overworld, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(32003.5, 65, 32000.5), Direction.UP, pos, false));
            // The bundled rules stay in force: using the enchanting table at Normal is still
            // refused for Expert.
            assertEquals("[action bar] Requirement to use this: Expert", last(normal));
        } finally {
            Files.writeString(file, original);
            // The file is restored and the rules reloaded, so later tests see the normal config.
            ItemRestrictionManager.reload();
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }
}
