package com.talvevio.levelingrank.attribute;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * EntityAttributeModificationEvent fires on the mod bus, not the game bus.
 */
@Mod.EventBusSubscriber(modid = "levelingrank", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ArmorPierceAttributeRegistry {

    // Evento que añade los atributos personalizados al jugador y a los mobs de ciertas categorías
    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // Atributos para el jugador
        event.add(EntityType.f_20532_, ModAttributes.ARMOR_SCORE.get());
        // Attributes added here only make the entity able to hold them. Their values start at the
        // defaults set in ModAttributes.
        event.add(EntityType.f_20532_, ModAttributes.PIERCE.get());

        // Atributos para mobs hostiles, neutrales y especiales, menos el propio jugador
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            // Categories not listed, such as MISC, get neither attribute, so DamageHandler leaves
            // their damage unchanged.
            MobCategory cat = type.m_20674_();
            if ((cat == MobCategory.MONSTER
                    || cat == MobCategory.CREATURE
                    || cat == MobCategory.AMBIENT
                    || cat == MobCategory.WATER_CREATURE
                    || cat == MobCategory.WATER_AMBIENT)
                    && type != EntityType.f_20532_) // Evita aplicar a jugador
            {
                // The type given both attributes above is excluded from this loop, so it only
                // receives them once.
                event.add(type, ModAttributes.ARMOR_SCORE.get());
                event.add(type, ModAttributes.PIERCE.get());
            }
        }
    }
}
