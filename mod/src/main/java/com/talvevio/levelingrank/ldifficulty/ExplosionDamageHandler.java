/*
 * Scales damage that passes the m_269533_ check against DamageTypeTags.f_268415_, leaving hurt
 * EnderDragon instances untouched and picking the factor from the source's m_7639_ entity.
 */
package com.talvevio.levelingrank.ldifficulty;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "levelingrank")
public class ExplosionDamageHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            return;
        }

        if (event.getEntity() instanceof EnderDragon) {
            return;
        }

        Entity source = event.getSource().m_7639_();

        // A living source with a non-negative levelingrank_difficulty adds 50% per level:
        // difficulty 2 gives 1.0 + 2 * 0.5 = 2.0, turning 6 damage into 12.
        if (source instanceof LivingEntity attacker) {
            CompoundTag data = attacker.getPersistentData();

            // Living sources lacking the key keep their damage unchanged instead of taking the
            // flat factor below.
            if (!data.m_128441_("levelingrank_difficulty")) {
                return;
            }

            int difficulty = data.m_128451_("levelingrank_difficulty");
            if (difficulty < 0) {
                return;
            }

            float multiplier = 1.0f + (difficulty * 0.50f);
            event.setAmount(event.getAmount() * multiplier);
            return;
        }

        // Reached when the source entity is not a LivingEntity, including when there is none.
        event.setAmount(event.getAmount() * 1.80f);
    }
}
