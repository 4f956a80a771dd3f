/*
 * A tool item whose stack carries a difficulty and a boss flag, read through
 * EntityConfigItemService. With the shift check passing, a use in the air opens
 * EntityConfigItemMenu for the holding hand. A use on a living entity saves the stack's difficulty
 * and boss flag for the target's entity type through MobLevelHandler.setEntityConfig, then sends
 * the player a status message with the outcome. The tooltip reads the same two stack values, so it
 * always shows what a click on an entity would save.
 */
package com.talvevio.levelingrank.item;

import com.talvevio.levelingrank.entityconfigitem.menu.EntityConfigItemMenu;
import com.talvevio.levelingrank.entityconfigitem.service.EntityConfigItemService;
import com.talvevio.levelingrank.handler.MobLevelHandler;
import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Editor de configuração de entidade com UI em GUI.
 * 
 * Uso:
 * - Shift + Right-Click no ar → abre GUI
 * - Right-Click em entidade (com itens configurados) → aplica config
 */
public class EntityConfigEditorItem extends Item {

    public EntityConfigEditorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Shift + Right-Click → Abre GUI
        if (player.m_6144_()) {
            // Only a ServerPlayer on a level whose flag is unset opens the screen, but both sides
            // fall through to the same return below.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                openEditor(sp, hand);
            }
            // The level's side value is passed with the unchanged stack, so the result is built
            // the same way on both sides of one click.
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Without the shift check the stack is returned unchanged and no menu opens.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // When the level flag is set this returns SUCCESS at once; config is written only in the
        // ServerPlayer branch further down.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }

        // The key is the registry id of the target's type, so one save covers every entity of that
        // type, not only this one; a null id ends with FAIL and a message.
        ResourceLocation entityTypeId = EntityType.m_20613_(target.m_6095_());
        if (entityTypeId == null) {
            sp.m_5661_(
                Component.m_237115_("item.levelingrank.entity_config_editor.message.entity_id_missing"),
                true
            );
            return InteractionResult.FAIL;
        }

        // Both values are read from the stack at click time, so whatever the editor menu last
        // stored is what gets saved.
        Difficulty diff = EntityConfigItemService.getDifficulty(stack);
        boolean isBoss = EntityConfigItemService.isBoss(stack);

        // The boolean result picks the message: on true, the saved text gets the type id,
        // difficulty name and boss flag as arguments; on false, save_error is sent and FAIL
        // returned.
        boolean ok = MobLevelHandler.setEntityConfig(entityTypeId, diff, isBoss);
        if (ok) {
            sp.m_5661_(
                Component.m_237110_(
                    "item.levelingrank.entity_config_editor.message.saved",
                    Component.m_237113_(entityTypeId.toString()),
                    Component.m_237113_(diff.getName()),
                    Component.m_237113_(String.valueOf(isBoss))
                ),
                true
            );
            return InteractionResult.SUCCESS;
        }

        sp.m_5661_(Component.m_237115_("item.levelingrank.entity_config_editor.message.save_error"), true);
        return InteractionResult.FAIL;
    }

    /**
     * The hand goes to two places: into the menu built here and into the extra buffer sent with
     * the open request, so the receiving side can build its menu for the same hand.
     */
    private void openEditor(ServerPlayer player, InteractionHand hand) {
        NetworkHooks.openScreen(
            player,
            new SimpleMenuProvider(
                (windowId, inventory, p) -> new EntityConfigItemMenu(windowId, inventory, hand),
                Component.m_237115_("gui.levelingrank.entity_config_editor.title")
            ),
            buf -> buf.m_130068_(hand)
        );
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // These are the same stack reads the entity click saves; two fixed hint lines follow them.
        Difficulty diff = EntityConfigItemService.getDifficulty(stack);
        boolean isBoss = EntityConfigItemService.isBoss(stack);

        tooltip.add(Component.m_237110_(
            "item.levelingrank.entity_config_editor.tooltip.difficulty",
            Component.m_237113_(diff.getName())
        ));
        tooltip.add(Component.m_237110_(
            "item.levelingrank.entity_config_editor.tooltip.boss",
            Component.m_237113_(String.valueOf(isBoss))
        ));
        tooltip.add(Component.m_237115_("item.levelingrank.entity_config_editor.tooltip.open"));
        tooltip.add(Component.m_237115_("item.levelingrank.entity_config_editor.tooltip.save"));
    }
}
