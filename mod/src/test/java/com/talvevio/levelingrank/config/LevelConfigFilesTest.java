/*
 * Checks that LevelingRankConfig.toml has its level entries and is written only under
 * talvevio/levelingrank, and that edits to max_level and life_bonus_scale change a spawned
 * zombie's level and health bonus. A second test compares each JSON file on disk with the copy
 * bundled in the jar by its "items" map. It then edits the gui restrictions on the server side and
 * rejoins Dev as a networked player, checking how the file is merged back, what Dev's client
 * tooltip shows, and that a broken file is left as written. Every edit is undone in finally, and
 * Dev is rejoined with the singleplayer flag set back.
 */
package com.talvevio.levelingrank.config;

import com.google.gson.Gson;
import com.talvevio.levelingrank.capability.ILevelData;
import com.talvevio.levelingrank.capability.LevelDataProvider;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Part 002's config: the TOML entries it added, and its JSON files written, read and sent to a joining client. */
class LevelConfigFilesTest {
    private final Singleplayer game = Singleplayer.get();
    /**
     * Config root; this test reads files both under talvevio/levelingrank and under levelingrank.
     */
    private final Path config = FMLPaths.CONFIGDIR.get();

    @Test
    void levelEntriesAreInTheTomlAndRead() throws Exception {
        Path toml = config.resolve("talvevio/levelingrank/LevelingRankConfig.toml");
        assertFalse(Files.exists(config.resolve("levelingrank/LevelingRankConfig.toml")), "the spec is registered once");
        String original = Files.readString(toml);
        // A tab-indented "key = " matches a written entry line inside a table, not a mention in a
        // comment.
        for (String key : List.of("max_level", "mob_kill_xp_base", "hp_xp_scale", "enable_afk_tracker", "dimension_xp_bonus", "ultra_mining_block_xp",
                "ultra_mining_tag_xp", "enable_attack_bonus", "attack_bonus_scale", "life_bonus_scale", "life_bonus_scale_boss", "life_bonus_entity_blacklist",
                "armor_restriction_mode", "show_mob_levels", "show_self_level", "show_other_player_levels", "show_player_hud", "show_xp_floating_hud",
                "show_vanilla_attributes", "hud_position", "dimension_level_restrictions"))
            assertTrue(original.contains("\t" + key + " = "), key);
        // This player's level is what the zombie spawned beside him derives its level from.
        ServerPlayer player = game.server.m_6846_().standInLogin("TomlReader", UUID.nameUUIDFromBytes("TomlReader".getBytes()));
        try {
            // The replaces only work if the file holds the defaults 200 and 0.05 exactly;
            // otherwise nothing changes and the asserts below fail.
            Files.writeString(toml, original.replace("max_level = 200", "max_level = 12").replace("life_bonus_scale = 0.05", "life_bonus_scale = 0.5"));
            game.reloadConfigs();
            player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).orElseThrow(IllegalStateException::new).setLevel(20);
            player.m_6021_(-2000.5, 64, 3000.5);
            ServerLevel overworld = game.server.m_129783_();
            Monster zombie = EntityType.ZOMBIE.m_20615_(overworld);
            zombie.m_6021_(-2003, 64, 3000);
            overworld.m_7967_(zombie);
            // A level-20 player would give level 25; max_level caps it, and life_bonus_scale sizes the health bonus.
            assertEquals(12, zombie.getCapability(LevelDataProvider.LEVEL_CAPABILITY).map(ILevelData::getLevel).orElse(0));
            // Zombie base health 20 times life_bonus_scale 0.5 times the capped level 12 gives a
            // bonus of 120.
            assertEquals(20 * 0.5 * 12, zombie.m_21051_(Attributes.f_22276_).m_22111_(UUID.nameUUIDFromBytes("levelingrank_hp_bonus".getBytes())).m_22218_(), 1e-6);
            zombie.m_146870_();
        } finally {
            // The TOML is restored and reloaded before the player logs out.
            Files.writeString(toml, original);
            game.reloadConfigs();
            game.server.m_6846_().standInLogout(player);
        }
    }

    @Test
    void jsonFilesAreWrittenReadAndSentToAJoiningClient() throws Exception {
        Path dir = config.resolve("levelingrank");
        // Only the "items" maps are compared, so other top-level keys may differ between the jar
        // copy and the written file.
        for (String file : List.of("armor_restrictions.json", "weapon_restrictions.json", "gui_restrictions.json", "mineable_restrictions.json",
                "entity_levels.json", "level_rewards.json", "quests.json", "range_weapon.json"))
            assertEquals(items(new String(Objects.requireNonNull(getClass().getResourceAsStream("/config/levelingrank/" + file)).readAllBytes(), StandardCharsets.UTF_8)),
                    items(Files.readString(dir.resolve(file))), file);
        Path gui = dir.resolve("gui_restrictions.json");
        String original = Files.readString(gui);
        ItemStack ore = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:diamond_ore")));
        Minecraft client = Minecraft.m_91087_();
        // Before the edit, the client tooltip has no level-77 requirement.
        assertFalse(client.standInTooltip(ore).contains("Required level to use: 77"));
        try {
            // The server's file is edited (the anvil entry dropped), then the player joins the server over the network.
            Files.writeString(gui, "{\"replace\": true, \"items\": {\"minecraft:diamond_ore\": 77}}");
            // false makes the join take the networked path, on which the server's files reach the
            // client.
            rejoin(false);
            Map<?, ?> written = items(Files.readString(gui));
            // Gson reads JSON numbers as Double, hence 77.0.
            assertEquals(77.0, written.get("minecraft:diamond_ore"));
            assertTrue(written.containsKey("minecraft:anvil"), "jar defaults merged back into the file");
            assertEquals(true, new Gson().fromJson(Files.readString(gui), Map.class).get("replace"), "the top-level replace flag is kept");
            assertTrue(client.standInTooltip(ore).contains("Required level to use: 77"), "the client has the server's gui restrictions");
            // A file with a syntax error is left as the user wrote it.
            String broken = "{\"items\": {\"minecraft:diamond_ore\": 78}";
            Files.writeString(gui, broken);
            rejoin(false);
            // The broken file must be byte for byte what was written.
            assertEquals(broken, Files.readString(gui));
        } finally {
            Files.writeString(gui, original);
            rejoin(false);
            // rejoin(false) cleared the singleplayer flag, so it is set back directly without
            // another login.
            game.server.standInSingleplayer = true;
        }
    }

    /**
     * Logs Dev out and back in with the same UUID, so UUID-keyed server data is kept; permission 4
     * is set again because the login creates a new player object.
     */
    private void rejoin(boolean singleplayer) {
        PlayerList players = game.server.m_6846_();
        UUID dev = game.player().m_20148_();
        players.standInLogout(game.player());
        game.server.standInSingleplayer = singleplayer;
        players.standInLogin("Dev", dev).standInPermissionLevel = 4;
    }

    /**
     * Returns the "items" object of the JSON as a map, or null when the key is absent.
     */
    private static Map<?, ?> items(String json) {
        return (Map<?, ?>) new Gson().fromJson(json, Map.class).get("items");
    }
}
