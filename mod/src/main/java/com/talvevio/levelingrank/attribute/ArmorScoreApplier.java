package com.talvevio.levelingrank.attribute;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ArmorScoreApplier {
    // UUID único para identificar el modificador de armor_score aplicado al jugador
    private static final UUID ARMOR_SCORE_MOD_ID = UUID.fromString("b5d1c5c0-3e12-4a4b-9d3c-1a5f3c0f1234");

    // Actualiza el valor del atributo de armor_score para un jugador concreto
    public static void updateArmorScore(ServerPlayer player, double value) {
        AttributeInstance inst = player.m_21051_(ModAttributes.ARMOR_SCORE.get());
        // Entities without the attribute are left unchanged.
        if (inst == null) return;

        // Elimina el modificador anterior si existe
        AttributeModifier old = inst.m_22111_(ARMOR_SCORE_MOD_ID);
        // Removing first makes the value replace the previous one rather than stack on it.
        if (old != null) inst.m_22130_(old);

        // Aplica el nuevo modificador de armor_score como suma constante
        AttributeModifier mod = new AttributeModifier(ARMOR_SCORE_MOD_ID, "levelingrank_armor_score", value, AttributeModifier.Operation.ADDITION);
        // With ADDITION the value is added to the base, e.g. 13 on the default 37 gives 50 when no
        // other modifiers apply.
        inst.m_22125_(mod);
    }
}
