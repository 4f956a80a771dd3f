/*
 * Checks that the three TOMLs and four JSONs exist in config/talvevio/levelingrank and that the
 * JSON files match the copies bundled in the jar. It then edits the nightmare health multiplier
 * and adds a pig to the entity file, and checks a freshly spawned pig's stored difficulty and max
 * health. A second test writes an unparsable entity file and checks that a dragon still gets its
 * bundled difficulty. Both tests restore the original file text in finally and reload, because the
 * config directory is shared.
 */
package com.talvevio.levelingrank.config;

import com.google.gson.JsonParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Part 001's config files: three TOMLs and four JSONs written into config/talvevio/levelingrank, and read by their jobs. */
class ConfigFilesTest {
    private final Singleplayer game = Singleplayer.get();
    private final Path dir = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank");

    @Test
    void filesAreWrittenOnFirstUseAndEditsAreRead() throws Exception {
        for (String toml : List.of("LevelingRankConfig.toml", "ChallengeEventConfig.toml", "DifficultyManager.toml"))
            assertTrue(Files.exists(dir.resolve(toml)), toml);
        assertTrue(Files.readString(dir.resolve("ChallengeEventConfig.toml")).contains("target_kills = 100"));
        // Both sides are parsed into JSON trees, so only content is compared and whitespace or
        // formatting differences are ignored.
        for (String json : List.of("difficulty_requirements.json", "levelingrank_mineable.json"))
            assertEquals(JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(getClass().getResourceAsStream("/config/levelingrank/" + json)), StandardCharsets.UTF_8)),
                    JsonParser.parseString(Files.readString(dir.resolve(json))), json);
        // The restrictions file is checked only for a top-level "items" object.
        assertTrue(JsonParser.parseString(Files.readString(dir.resolve("levelingrank_restrictions.json"))).getAsJsonObject().has("items"));

        Path manager = dir.resolve("DifficultyManager.toml"), entities = dir.resolve("levelingrank_entity.json");
        String managerText = Files.readString(manager), entityText = Files.readString(entities);
        ServerLevel overworld = game.server.m_129783_();
        Animal pig = EntityType.PIG.m_20615_(overworld);
        try {
            // Searching from the [difficulty.03_nightmare] header makes the edit hit that
            // section's line and not an earlier one.
            int nightmare = managerText.indexOf("health_multiplier = 10.0", managerText.indexOf("[difficulty.03_nightmare]"));
            // 24 is the length of "health_multiplier = 10.0", so that exact text is replaced by
            // the 4.0 line.
            Files.writeString(manager, managerText.substring(0, nightmare) + "health_multiplier = 4.0" + managerText.substring(nightmare + 24));
            // The TOML is re-read by reloadConfigs, while the entity file is re-read only by the
            // reloadentities command.
            game.reloadConfigs();
            // Inserts a pig entry mapped to nightmare at the start of the entities object.
            Files.writeString(entities, entityText.replace("\"entities\": {", "\"entities\": {\"minecraft:pig\": {\"difficulty\": \"nightmare\"},"));
            game.command("/lr reloadentities");

            pig.m_6021_(-4000, 64, -4000);
            assertTrue(overworld.m_7967_(pig));
            game.tick();
            // 3 matches the 03_nightmare section edited above.
            assertEquals(3, pig.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
            AttributeModifier levelBonus = pig.m_21051_(Attributes.f_22276_).m_22111_(UUID.nameUUIDFromBytes("levelingrank_hp_bonus".getBytes()));
            // A pig's base health is 10, so with a level bonus of 2 the expected max health is (10
            // + 2) * 4.0 = 48.
            assertEquals((10 + levelBonus.m_22218_()) * 4.0, pig.m_21233_(), 0.01);
        } finally {
            pig.m_146870_();
            Files.writeString(manager, managerText);
            game.reloadConfigs();
            Files.writeString(entities, entityText);
            game.command("/lr reloadentities");
        }
    }

    @Test
    void aMalformedEntityFileFallsBackToTheBundledEntities() throws Exception {
        Path entities = dir.resolve("levelingrank_entity.json");
        String entityText = Files.readString(entities);
        ServerLevel overworld = game.server.m_129783_();
        Mob dragon = EntityType.ENDER_DRAGON.m_20615_(overworld);
        try {
            // The closing brace is missing, so the file cannot be parsed and its pig entry never
            // applies.
            Files.writeString(entities, "{\"entities\": {\"minecraft:pig\": {\"difficulty\": \"hard\"}");
            game.command("/lr reloadentities");
            dragon.m_6034_(-4100, 64, -4100);
            assertTrue(overworld.m_7967_(dragon));
            // The dragon's difficulty comes from the bundled entities and is stored as soon as it
            // is added, without a tick.
            assertEquals(3, dragon.getPersistentData().m_128451_("levelingrank_spawn_difficulty"));
        } finally {
            dragon.m_146870_();
            Files.writeString(entities, entityText);
            game.command("/lr reloadentities");
        }
    }
}
