/*
 * A consumable item that starts a challenge at a fixed target difficulty after a held use lasting
 * CAST_TICKS. Right-click only begins the use. When the use completes on a ServerPlayer,
 * ChallengeStartService.tryStartChallenge is called, and the stack shrinks by one only when that
 * call returns true and the player's abilities flag is unset. Releasing early does nothing, so
 * neither the item nor a challenge is spent.
 */
package com.talvevio.levelingrank.item;

import com.talvevio.levelingrank.network.ChallengeStartService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ItemChallengeCrystal extends Item {

    /**
     * At 20 ticks per second, 60 ticks gives the 3 seconds that the tooltip writes as a separate
     * literal, so the two must be changed together.
     */
    private static final int CAST_TICKS = 60; // 3 segundos
    /**
     * Fixed at construction, so each target difficulty needs its own item instance.
     */
    private final int targetDifficulty;

    public ItemChallengeCrystal(int targetDifficulty, Properties properties) {
        super(properties);
        this.targetDifficulty = targetDifficulty;
    }

    public int getTargetDifficulty() {
        return targetDifficulty;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return CAST_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW; // Animacao "casting" parecida com spell
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Starting the use here is what lets the completion method below run once CAST_TICKS have
        // passed.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            boolean started = ChallengeStartService.tryStartChallenge(player, targetDifficulty);
            // A failed start keeps the crystal, and a player with the abilities flag set keeps it
            // even when the start succeeds.
            if (started && !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            return stack;
        }

        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Cancelado: nao consome item e nao inicia desafio
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // This 3 is not derived from CAST_TICKS.
        tooltip.add(Component.m_237110_(
            "tooltip.levelingrank.challenge_crystal.cast_time",
            3
        ).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.levelingrank.challenge_crystal.consumed").m_130940_(ChatFormatting.GRAY));
    }
}
