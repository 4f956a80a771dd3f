package com.talvevio.levelingrank.attribute;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class DamageHandler {

    // Ajusta el daño según la relación entre la penetración del atacante y la puntuación de armadura del objetivo
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();

        // Damage with no living source entity passes through unchanged.
        if (!(sourceEntity instanceof LivingEntity attacker)) {
            return;
        }

        // Either side lacking its attribute disables the adjustment entirely.
        if (target.m_21051_(ModAttributes.ARMOR_SCORE.get()) == null || attacker.m_21051_(ModAttributes.PIERCE.get()) == null) {
            return;
        }

        double armor = target.m_21051_(ModAttributes.ARMOR_SCORE.get()).m_22135_();
        double pierce = attacker.m_21051_(ModAttributes.PIERCE.get()).m_22135_();

        // This guards the division below. A target with zero armor score takes unmodified damage.
        if (armor <= 0) {
            return;
        }

        float base = event.getAmount();

        // Regla AD: si pierce <= armor, daño reducido proporcional. Si pierce > armor, daño extra SOLO hasta el doble.
        double ratio = pierce / armor;
        double factor;
        // Pierce is never negative, so this branch means pierce 0, which turns any hit on an
        // armored target into 0 damage.
        if (ratio <= 0) {
            factor = 0.0;
        } else if (ratio <= 1.0) {
            factor = ratio;
        } else {
            // El exceso sobre la armadura suma daño, hasta un 100% más (es decir, hasta el doble)
            double over = Math.min(ratio - 1.0, 1.0);
            factor = 1.0 + over;
        }

        float newAmount = (float)(base * factor);
        event.setAmount(newAmount);
    }
}
