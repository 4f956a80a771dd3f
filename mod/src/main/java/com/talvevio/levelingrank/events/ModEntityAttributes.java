/*
 * Adds the ARMOR_SCORE and PIERCE attributes to one entity type during attribute modification on
 * the mod event bus, so entities of that type carry both.
 */
package com.talvevio.levelingrank.events;

import com.talvevio.levelingrank.attribute.ModAttributes;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntityAttributes {

    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // The has check skips an add when the type already carries the attribute, so the same pair
        // is never added twice here.
        if (!event.has(EntityType.f_20532_, ModAttributes.ARMOR_SCORE.get())) {
            event.add(EntityType.f_20532_, ModAttributes.ARMOR_SCORE.get());
        }
        if (!event.has(EntityType.f_20532_, ModAttributes.PIERCE.get())) {
            event.add(EntityType.f_20532_, ModAttributes.PIERCE.get());
        }
    }
}
