package com.talvevio.levelingrank.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevio.levelingrank.attribute.ModAttributes;
import com.talvevio.levelingrank.capability.LevelDifficultyCapabilities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Damage scaled by difficulty: mob projectiles, explosions, and bosses shielded from players of lower difficulty. */
class DamageModifierTest {
    private final Singleplayer game = Singleplayer.get();
    private final ServerLevel overworld = game.server.m_129783_();
    private final List<ServerPlayer> players = new ArrayList<>();

    private ServerPlayer player(String name, int difficulty, double x, double z) {
        ServerPlayer player = game.server.m_6846_().standInLogin(name, UUID.nameUUIDFromBytes(name.getBytes()));
        players.add(player);
        player.getCapability(LevelDifficultyCapabilities.DIFFICULTY_CAPABILITY).orElseThrow(IllegalStateException::new).setCurrentDifficulty(difficulty);
        player.m_6021_(x, 64, z);
        return player;
    }

    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(overworld);
        mob.m_6034_(x, 64, z);
        overworld.m_7967_(mob);
        return mob;
    }

    /** The damage a hit leaves; the attacker's pierce equals the victim's armour score, so part 002's rule leaves it as it is. */
    private static float damage(LivingEntity victim, DamageSource source, float amount) {
        if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_21051_(ModAttributes.PIERCE.get()) != null) {
            AttributeInstance pierce = attacker.m_21051_(ModAttributes.PIERCE.get());
            pierce.m_22100_(pierce.m_22115_() + victim.getAttributeValue(ModAttributes.ARMOR_SCORE.get()) - pierce.m_22135_());
        }
        victim.m_21153_(victim.m_21233_());
        float before = victim.m_21223_();
        victim.m_6469_(source, amount);
        return before - victim.m_21223_();
    }

    private AbstractArrow arrow(LivingEntity owner) {
        AbstractArrow arrow = EntityType.ARROW.m_20615_(overworld);
        arrow.setOwner(owner);
        return arrow;
    }

    @Test
    void aScaledMobsArrowHitsHarder() {
        try {
            ServerPlayer target = player("DamageArrowTarget", 1, 28000.5, 28000.5);
            Mob skeleton = spawn(EntityType.SKELETON, 28002, 28000);
            assertEquals(4 * 1.7f, damage(target, overworld.damageSources().arrow(arrow(skeleton), skeleton), 4), 1e-4, "Hard damage multiplier");
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }

    @Test
    void explosionsAndBossProtection() {
        try {
            ServerPlayer hard = player("DamageHard", 1, 29000.5, 29000.5);
            Mob skeleton = spawn(EntityType.SKELETON, 29002, 29000);
            Mob dragon = spawn(EntityType.ENDER_DRAGON, 29002, 29002);
            // An explosion is scaled by its causing mob's difficulty (+50% per step), not as a projectile.
            assertEquals(4 * 1.5f, damage(hard, overworld.damageSources().explosion(arrow(skeleton), skeleton), 4), 1e-4);
            // One with no living cause does 80% more to anyone but the Ender Dragon.
            assertEquals(4 * 1.8f, damage(hard, overworld.damageSources().explosion(null, null), 4), 1e-4);
            assertEquals(4, damage(dragon, overworld.damageSources().explosion(null, null), 4), 1e-4);

            // The Nightmare boss takes less from players of lower difficulty, by the gap, also through their pets.
            assertEquals(10 * 0.5f, damage(dragon, overworld.damageSources().playerAttack(hard), 10), 1e-4);
            ServerPlayer normal = player("DamageNormal", 0, 30000.5, 30000.5);
            TamableAnimal wolf = spawn(EntityType.WOLF, 30001, 30001);
            wolf.tame(normal);
            assertEquals(10 * 0.3f, damage(dragon, overworld.damageSources().mobAttack(wolf), 10), 1e-4);
            ServerPlayer strong = player("DamageNightmare1", 4, 31000.5, 31000.5);
            assertEquals(10, damage(dragon, overworld.damageSources().playerAttack(strong), 10), 1e-4);
        } finally {
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }

    @Test
    void aBossSetInTheEntityConfigIsProtected() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/levelingrank_entity.json");
        String before = Files.readString(file);
        Mob zombie = null;
        try {
            // The zombie is a boss only in part 001's entity file, not in part 002's entity_levels.json.
            JsonObject config = JsonParser.parseString(before).getAsJsonObject();
            config.getAsJsonObject("entities").add("minecraft:zombie", JsonParser.parseString("{\"difficulty\": \"nightmare\", \"boss\": true}"));
            Files.writeString(file, config.toString());
            game.command("/lr reloadentities");
            ServerPlayer hard = player("DamageBossHard", 1, 42000.5, 42000.5);
            zombie = spawn(EntityType.ZOMBIE, 42002, 42000);
            // A Hard player is two steps below the Nightmare boss, so half the damage gets through.
            assertEquals(10 * 0.5f, damage(zombie, overworld.damageSources().playerAttack(hard), 10), 1e-4);
        } finally {
            Files.writeString(file, before);
            game.command("/lr reloadentities");
            if (zombie != null) zombie.m_146870_();
            players.forEach(game.server.m_6846_()::standInLogout);
        }
    }
}
