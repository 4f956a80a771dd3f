/*
 * Enforces the difficulty requirements held by ItemRestrictionManager in three game events: damage
 * dealt by a player, a player breaking a block, and a change of an armor slot. The mod-bus
 * listener queues the restriction load at common setup. Each Forge-bus handler still calls
 * ensureLoaded before it compares a positive required difficulty with the player's difficulty.
 * Falling short cancels the damage or the block break, or takes the armor back out of its slot and
 * drops it, and each case sends a requirement message.
 */
package com.talvevio.levelingrank.handler;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class RestrictionEventsHandler {

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ItemRestrictionManager::loadRestrictions);
    }

    @Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) {
                return;
            }

            // Damage whose source's m_7639_() is not a Player passes unchecked, as do mobs and
            // environmental damage.
            if (!(event.getSource().m_7639_() instanceof Player player)) {
                return;
            }

            ItemRestrictionManager.ensureLoaded();

            ItemStack heldItem = player.m_21205_();
            // When m_41619_() is true for the held stack there is nothing to look up, so the hit
            // goes ahead.
            if (heldItem.m_41619_()) {
                return;
            }

            int requiredDifficulty = ItemRestrictionManager.getRequiredDifficulty(heldItem);

            // A requirement of 0 or less means unrestricted. For example, a required 3 against a
            // player difficulty of 2 cancels the damage and sends the message, while a player at 3
            // passes.
            if (requiredDifficulty > 0 && ItemRestrictionManager.getPlayerDifficulty(player) < requiredDifficulty) {
                event.setCanceled(true);
                ItemRestrictionManager.sendRequirementMessage(player, requiredDifficulty,
                        "message.levelingrank.use_requirement");
            }
        }

        @SubscribeEvent
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            Player player = event.getPlayer();
            if (player.m_9236_().m_5776_()) {
                return;
            }

            ItemRestrictionManager.ensureLoaded();

            ItemStack heldItem = player.m_21205_();

            // With no usable tool the tool requirement is 0, so only the block can restrict the
            // break.
            int toolRequiredDifficulty = heldItem.m_41619_()
                    ? 0
                    : ItemRestrictionManager.getRequiredDifficulty(heldItem);
            int blockRequiredDifficulty = ItemRestrictionManager.getRequiredDifficulty(event.getState());
            // The stricter of the two requirements applies. For example, tool 2 and block 4 give
            // 4, so a player at 3 cannot break that block even with an unrestricted tool.
            int requiredDifficulty = Math.max(toolRequiredDifficulty, blockRequiredDifficulty);

            if (requiredDifficulty > 0 && ItemRestrictionManager.getPlayerDifficulty(player) < requiredDifficulty) {
                event.setCanceled(true);
                ItemRestrictionManager.sendRequirementMessage(player, requiredDifficulty,
                        "message.levelingrank.mine_block_requirement");
            }
        }

        @SubscribeEvent
        public static void onArmorEquip(LivingEquipmentChangeEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) {
                return;
            }

            if (!(event.getEntity() instanceof Player player)) {
                return;
            }

            ItemRestrictionManager.ensureLoaded();

            EquipmentSlot slot = event.getSlot();
            // Hand slots are ignored, so held weapons are left to the hurt and break handlers.
            if (!isArmorSlot(slot)) {
                return;
            }

            ItemStack newStack = event.getTo();
            if (newStack.m_41619_()) {
                return;
            }

            // Only ArmorItem stacks are checked; other items placed in an armor slot stay there.
            if (!(newStack.m_41720_() instanceof ArmorItem)) {
                return;
            }

            int requiredDifficulty = ItemRestrictionManager.getRequiredDifficulty(newStack);

            // A stack that another restriction already took out of the slot is not dropped again.
            if (requiredDifficulty > 0 && ItemRestrictionManager.getPlayerDifficulty(player) < requiredDifficulty
                    && player.m_6844_(slot) == newStack) {
                // Unequip the restricted armor and drop it
                player.m_8061_(slot, ItemStack.f_41583_);
                player.m_7197_(newStack, false, true);
                // This uses the same message key as the hurt handler.
                ItemRestrictionManager.sendRequirementMessage(player, requiredDifficulty,
                        "message.levelingrank.use_requirement");
            }
        }

        /**
         * True for exactly the four armor slots: HEAD, CHEST, LEGS and FEET.
         */
        private static boolean isArmorSlot(EquipmentSlot slot) {
            return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST ||
                    slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
        }
    }
}
