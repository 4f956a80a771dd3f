/*
 * Defines a block tied to a RarityInfusionBlockEntity: interaction opens that entity's menu for a
 * ServerPlayer, replacement by a different block spills its items, and two particle effects run.
 * The ticker from m_142354_ exists only when level.f_46443_ is false and, on a ServerLevel, sends
 * a cyan dust ring above the block. m_214162_ acts only when f_46443_ is true and slot 0 holds an
 * item, spiralling particles over the top with rare sparks. Each method reaches the shared state
 * by looking up the entity at pos.
 */
package com.talvevio.levelingrank.items.raritytable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class RarityInfusionBlock extends Block implements EntityBlock {

    public RarityInfusionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7923_(BlockState state) { return true; }
    @Override
    public boolean m_180643_(BlockState state, BlockGetter level, BlockPos pos) { return false; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The lookup and menu opening happen only while f_46443_ is false. Nothing opens if the
        // entity is missing or is not a MenuProvider. m_19078_ then derives the result from that
        // same flag.
        if (!level.f_46443_) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof MenuProvider menuProvider && player instanceof ServerPlayer) {
                ((ServerPlayer) player).m_5893_(menuProvider); // <-- APRI LA GUI!
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new RarityInfusionBlockEntity(pos, state); }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The item inside drops when the block is replaced by another block.
        if (state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) instanceof RarityInfusionBlockEntity table) {
            table.drops();
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.f_46443_) {
            return null; // Logica server-side
        }
        // The type argument is never checked, so the lambda filters the entity and the level
        // itself.
        return (lvl, pos, st, be) -> {
            if (!(be instanceof RarityInfusionBlockEntity blockEntity) || !(lvl instanceof ServerLevel serverLevel)) return;

            RandomSource random = serverLevel.m_213780_();
            double centerX = pos.m_123341_() + 0.5;
            double centerY = pos.m_123342_() + 0.6;
            double centerZ = pos.m_123343_() + 0.5;

            // Any draw above 0.6f skips this tick, so dust appears only on some ticks.
            if (random.m_188501_() > 0.6f) return;

            // --- POSIZIONE ---
            // Crea una particella in un'area casuale sopra al blocco
            double particleRadius = 0.25 + random.m_188500_() * 0.1;
            // Radius and angle place the particle on a ring. For example, a radius draw of 0.5
            // gives 0.30, and an angle draw of 0.25 gives PI/2, putting it 0.30 along +Z from the
            // centre.
            double angle = random.m_188500_() * Math.PI * 2.0;

            double particleX = centerX + Math.cos(angle) * particleRadius;
            double particleZ = centerZ + Math.sin(angle) * particleRadius;
            double particleY = centerY + (random.m_188500_() * 0.05); // 0-5 cm

            // --- SPOSTAMENTO CASUALE ---
            particleX += (random.m_188500_() - 0.5) * 0.05;
            // Jitter is (draw - 0.5) * 0.05 per axis, so a draw of 0 shifts by -0.025.
            particleZ += (random.m_188500_() - 0.5) * 0.05;

            // --- COLORE ---
            Vector3f cyanLight = new Vector3f(0.0f, 1.0f, 1.0f);

            // --- DIMENSIONE ---
            float scale = 0.7f;

            DustParticleOptions particleData = new DustParticleOptions(cyanLight, scale);

            // Spawna la particella
            serverLevel.m_8767_(
                    particleData,
                    particleX,
                    particleY,
                    particleZ,
                    1,
                    0, 0, 0,
                    0.0
            );
        };
    }
    @Override
    public void m_214162_(BlockState stateIn, Level levelIn, BlockPos posIn, RandomSource random) {
        // This is the opposite flag check from the ticker, so the two effects never run under the
        // same flag value.
        if (!levelIn.f_46443_) {
            return;
        }
        BlockEntity blockEntity = levelIn.m_7702_(posIn);
        if (!(blockEntity instanceof RarityInfusionBlockEntity)) return;

        if (((RarityInfusionBlockEntity) blockEntity).getItem(0).m_41619_()) return;

        double x = posIn.m_123341_() + 0.5;
        double y = posIn.m_123342_() + 1.05; // Base delle particelle
        double z = posIn.m_123343_() + 0.5;

        long time = levelIn.m_46467_();
        // The base angle follows world time as (time % 360) * 0.1. For example, time 400 gives 40
        // * 0.1 = 4.0 radians.
        double angle = time % 360 * 0.1;
        if (random.m_188501_() < 0.7f) {
            // raggio piccolo
            double radius = 0.2 + random.m_188500_() * 0.1;
            angle += random.m_188500_() * 0.5;

            double particleX = x + Math.cos(angle) * radius;
            double particleZ = z + Math.sin(angle) * radius;

            // altezza e velocità
            double particleY = y + (time % 20) * 0.01 + random.m_188500_() * 0.03;

            // The height above climbs by (time % 20) * 0.01 (0.07 at time 47) and resets every 20
            // ticks. The horizontal velocity (-sin, cos) * 0.012 is perpendicular to the radius,
            // so the particles circle the centre as they rise.
            double vy = 0.02 + random.m_188500_() * 0.02;
            double vx = -Math.sin(angle) * 0.012;
            double vz = Math.cos(angle) * 0.012;

            levelIn.m_7106_(ParticleTypes.f_123745_, particleX, particleY, particleZ,
                    vx, vy, vz);
        }

        // crepitio
        if (random.m_188501_() < 0.05f) {
            // For draws between 0 and 1, sparks land within 0.4 of the centre on x and z, 0.1 to
            // 0.2 above the base, and move only upward.
            double sparkX = x + (random.m_188500_() - 0.5) * 0.8;
            double sparkZ = z + (random.m_188500_() - 0.5) * 0.8;
            double sparkY = y + 0.1 + random.m_188500_() * 0.1;
            levelIn.m_7106_(ParticleTypes.f_123809_, sparkX, sparkY, sparkZ,
                    0.0, 0.04 + random.m_188500_() * 0.03, 0.0);
        }
    }
}
