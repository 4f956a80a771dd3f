/*
 * Container menu with no slots, opened for an item held in one hand. The buffer constructor reads
 * the hand and delegates to the hand constructor, which captures the stack in that hand once.
 * Screens read it back through getStack and getHand.
 */
package com.talvevio.levelingrank.entityconfigitem.menu;

import com.talvevio.levelingrank.item.EntityConfigEditorItem;
import com.talvevio.levelingrank.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class EntityConfigItemMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    private final ItemStack stack;

    public EntityConfigItemMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, buf.m_130066_(InteractionHand.class));
    }

    public EntityConfigItemMenu(int containerId, Inventory inventory, InteractionHand hand) {
        super(ModMenus.ENTITY_CONFIG_ITEM.get(), containerId);
        this.hand = hand;
        // The stack reference is taken once here; this field is not updated if the player later
        // changes what that hand holds.
        this.stack = inventory.f_35978_.m_21120_(hand);
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getStack() {
        return stack;
    }

    /**
     * Returns true only while the same hand still holds an EntityConfigEditorItem, so swapping the
     * item away makes this check fail.
     */
    @Override
    public boolean m_6875_(Player player) {
        return player.m_21120_(hand).m_41720_() instanceof EntityConfigEditorItem;
    }

    /**
     * Returns the same constant stack for every player and index, ignoring both arguments and
     * moving nothing.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
