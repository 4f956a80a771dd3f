/*
 * Tests the Entity Config Editor item in two steps. Sneak-using it opens a screen, and on save the
 * chosen difficulty and boss flag are stored in the item's tag. Using the item on a mob then
 * writes those values for that mob's type into levelingrank_entity.json. Mobs spawned afterwards
 * show whether the mob level handler took up the new entry. Each test saves the file text first,
 * and in finally writes it back, reloads the entity config and removes the mobs it spawned.
 */
package com.talvevio.levelingrank.entityconfigitem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevio.levelingrank.entityconfigitem.client.screen.EntityConfigItemScreen;
import com.talvevio.levelingrank.handler.MobLevelHandler;
import com.talvevio.levelingrank.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Singleplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Dev sneak-uses the Entity Config Editor, sets Nightmare 5 and boss in its screen, then right-clicks a creeper to save that for all creepers. */
class EntityConfigEditorTest {
    private final Singleplayer game = Singleplayer.get();
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Both tests overwrite this file and restore it from their own copy.
     */
    private final Path file = FMLPaths.CONFIGDIR.get().resolve("talvevio/levelingrank/levelingrank_entity.json");

    /**
     * Finds the widget by the same exact-text match as ConfigurationStationTest.click and fails
     * with the label if it is missing.
     */
    private void click(String label) {
        AbstractWidget widget = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        mc.standInClick(widget.m_252754_() + widget.m_5711_() / 2, widget.m_252907_() + widget.m_93694_() / 2);
    }

    /**
     * Spawns a creeper dx blocks along x from the player at the same height and returns it so the
     * caller can remove it later.
     */
    private Mob creeper(ServerPlayer dev, int dx) {
        Mob creeper = EntityType.CREEPER.m_20615_(dev.m_9236_());
        creeper.m_6034_(dev.m_20185_() + dx, dev.m_20186_(), dev.m_20189_());
        dev.m_9236_().m_7967_(creeper);
        return creeper;
    }

    @Test
    void editorScreenSavesToTheItemAndAMobClickWritesTheEntityConfig() throws Exception {
        String before = Files.readString(file);
        ServerPlayer dev = game.player();
        ItemStack editor = new ItemStack(ModItems.ENTITY_CONFIG_EDITOR.get());
        dev.setItemInHand(InteractionHand.MAIN_HAND, editor);
        game.tick();
        Mob target = creeper(dev, 3), later = null;
        try {
            // Sneak is held only for the useItem call that opens the screen; the later mob click
            // is made without it.
            dev.setShiftKeyDown(true);
            dev.f_8941_.useItem(dev, dev.m_9236_(), editor, InteractionHand.MAIN_HAND);
            dev.setShiftKeyDown(false);
            assertInstanceOf(EntityConfigItemScreen.class, mc.f_91080_);
            assertTrue(mc.standInRenderFrame().containsAll(List.of("Entity Config Editor", "Normal", "Boss: OFF")));
            // Eight ">" steps from Normal reach the selection that the check below expects to show
            // as "Nightmare 5".
            for (int i = 0; i < 8; i++) click(">");
            click("Boss: OFF");
            assertTrue(mc.standInRenderFrame().containsAll(List.of("Nightmare 5", "Boss: ON")));
            click("Save");
            assertNull(mc.f_91080_);
            // Save closes the screen and stores the choice in the item tag: EditorDifficulty holds
            // "nightmare5" and EditorBoss holds true.
            assertEquals("nightmare5", editor.m_41783_().m_128461_("EditorDifficulty"));
            assertTrue(editor.m_41783_().m_128471_("EditorBoss"));
            assertTrue(mc.standInTooltip(editor).containsAll(List.of("Difficulty: nightmare5", "Boss: true")));

            // Using the item on the creeper writes the tag's values; the last action bar message
            // names the type and both values.
            dev.m_36157_(target, InteractionHand.MAIN_HAND);
            assertEquals("[action bar] Saved minecraft:creeper: difficulty nightmare5, boss true", dev.standInMessages.get(dev.standInMessages.size() - 1));
            JsonObject entry = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("entities").getAsJsonObject("minecraft:creeper");
            assertEquals("nightmare5", entry.get("difficulty").getAsString());
            assertTrue(entry.get("boss").getAsBoolean());
            // The blaze entry is still there, so the click merged into entities instead of
            // replacing it.
            assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("entities").has("minecraft:blaze"));

            later = creeper(dev, 5);
            // A creeper spawned after the save gets a levelingrank_difficulty of at least 8 from
            // the new entry.
            assertTrue(later.getPersistentData().m_128451_("levelingrank_difficulty") >= 8);
        } finally {
            // The restore and reload run even if an assertion failed, so later spawns read the old
            // config.
            Files.writeString(file, before);
            MobLevelHandler.reloadEntityConfig();
            target.m_146870_();
            if (later != null) later.m_146870_();
            dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void aMobClickKeepsTheEntitiesListedAtTheRootOfTheFile() throws Exception {
        String before = Files.readString(file);
        ServerPlayer dev = game.player();
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENTITY_CONFIG_EDITOR.get()));
        Mob target = creeper(dev, 3), spider = EntityType.SPIDER.m_20615_(dev.m_9236_());
        try {
            // This file lists the spider entry at the root, with no "entities" object around it.
            Files.writeString(file, "{\"minecraft:spider\": {\"difficulty\": \"nightmare13\"}}");
            dev.m_36157_(target, InteractionHand.MAIN_HAND);
            spider.m_6034_(dev.m_20185_() + 5, dev.m_20186_(), dev.m_20189_());
            dev.m_9236_().m_7967_(spider);
            // The spider is spawned after the mob click and still gets exactly 16 from its
            // nightmare13 entry, so the write kept the root-listed entry in effect.
            assertEquals(16, spider.getPersistentData().m_128451_("levelingrank_difficulty"));
        } finally {
            Files.writeString(file, before);
            MobLevelHandler.reloadEntityConfig();
            target.m_146870_();
            spider.m_146870_();
            dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
