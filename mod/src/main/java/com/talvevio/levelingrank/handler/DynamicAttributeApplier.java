/*
 * Recomputes two custom player attributes at the end of each player tick from tag values on
 * equipped items. Each attribute carries one modifier under a fixed UUID, which is removed and
 * then re-added when the new sum is non-zero. This way the bonus follows the current equipment and
 * never stacks across ticks. Pierce reads "WeaponPierce" from the main-hand item only; armor score
 * sums "ArmorScore" over every ARMOR-type slot.
 */
package com.talvevio.levelingrank.handler;

import com.talvevio.levelingrank.attribute.ModAttributes;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DynamicAttributeApplier {

    /**
     * The fixed UUIDs let the previous tick's modifier be found and removed before a new one is
     * added.
     */
    private static final UUID DYNAMIC_PIERCE_UUID =
            UUID.fromString("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee");
    private static final UUID DYNAMIC_ARMOR_SCORE_UUID =
            UUID.fromString("ffffffff-eeee-dddd-cccc-bbbbbbbbbbbb");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        // ---------- Pierce ----------
        AttributeInstance pierceAttr = player.m_21051_(ModAttributes.PIERCE.get());
        if (pierceAttr != null) {
            AttributeModifier old = pierceAttr.m_22111_(DYNAMIC_PIERCE_UUID);
            // Removing first avoids a duplicate UUID on re-add and clears the bonus when the
            // weapon is unequipped or loses its tag.
            if (old != null) pierceAttr.m_22130_(old);

            double totalWeaponPierce = 0.0;

            ItemStack mainHand = player.m_6844_(EquipmentSlot.MAINHAND);
            // Empty stacks and items without a tag contribute nothing.
            if (!mainHand.m_41619_() && mainHand.m_41782_()) {
                totalWeaponPierce += mainHand.m_41783_().m_128459_("WeaponPierce");
            }

            // A zero total adds no modifier instead of adding one with value 0.
            if (totalWeaponPierce != 0.0) {
                pierceAttr.m_22125_(new AttributeModifier(
                        DYNAMIC_PIERCE_UUID,
                        "dynamic_weapon_pierce",
                        totalWeaponPierce,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }

        // ---------- ArmorScore ----------
        AttributeInstance armorScoreAttr = player.m_21051_(ModAttributes.ARMOR_SCORE.get());
        if (armorScoreAttr != null) {

            AttributeModifier oldArmor = armorScoreAttr.m_22111_(DYNAMIC_ARMOR_SCORE_UUID);
            // As with pierce, the old modifier goes first so the recomputed sum replaces it rather
            // than adding to it.
            if (oldArmor != null) armorScoreAttr.m_22130_(oldArmor);

            double totalArmorScore = 0.0;

            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Only slots of type ARMOR are summed; e.g. pieces with ArmorScore 3, 5 and 2 give
                // one ADDITION modifier of 10.
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack armorPiece = player.m_6844_(slot);
                    if (!armorPiece.m_41619_() && armorPiece.m_41782_()) {
                        totalArmorScore += armorPiece.m_41783_().m_128451_("ArmorScore");
                    }
                }
            }

            if (totalArmorScore != 0.0) {
                armorScoreAttr.m_22125_(new AttributeModifier(
                        DYNAMIC_ARMOR_SCORE_UUID,
                        "dynamic_armor_score",
                        totalArmorScore,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }
    }
}
