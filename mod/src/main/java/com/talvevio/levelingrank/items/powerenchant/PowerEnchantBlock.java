/*
 * Defines a block that carries a PowerEnchantBlockEntity, opens that entity's menu on use, and
 * calls its drops method when the block is replaced by a different block. It also draws particles
 * along two paths that run on opposite values of the level's f_46443_ flag. The first is a ticker
 * built by m_142354_ that emits cyan dust sparkles around the block. The second is m_214162_,
 * which adds a rune helix and occasional witch particles, but only while slot 0 of the entity
 * holds an item. Both paths look up the entity at the block position and do nothing if it is
 * another type.
 */
package com.talvevio.levelingrank.items.powerenchant;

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

public class PowerEnchantBlock extends Block implements EntityBlock {
    public PowerEnchantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_180643_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens only when f_46443_ is false, the entity at pos is a MenuProvider and the
        // player is a ServerPlayer; if any check fails, nothing opens but the result below is
        // still computed from the same flag.
        if(!level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if(blockEntity instanceof MenuProvider) {
                MenuProvider menuProvider = (MenuProvider) blockEntity;
                if(player instanceof ServerPlayer) {
                    ServerPlayer serverPlayer = (ServerPlayer) player;
                    serverPlayer.m_5893_(menuProvider);
                }
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, which owns the one-slot inventory that m_214162_
        // reads to decide whether to draw runes.
        return new PowerEnchantBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The item inside drops when the block is replaced by another block.
        if(state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) instanceof PowerEnchantBlockEntity table) {
            table.drops();
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // These particles are spawned from the server side only
        if(level.f_46443_) return null;

        // One lambda serves every entity type T, and the instanceof tests make it do nothing for
        // anything but this table; unlike m_214162_, it never checks whether the table holds an
        // item.
        return (l, pos, s, blockEntity) -> {
            if(blockEntity instanceof PowerEnchantBlockEntity table) {
                if(l instanceof ServerLevel serverLevel) {
                    RandomSource random = serverLevel.m_213780_();

                    // THE BOOK POSITION
                    double centerX = pos.m_123341_() + 0.5D;
                    double centerY = pos.m_123342_() + 0.6D;
                    double centerZ = pos.m_123343_() + 0.5D;

                    // SPARKLE LOGIC
                    // 60% chance to spawn a sparkle every tick.
                    if(random.m_188501_() > 0.60F) return;

                    // Spawn close to the book's center (Radius 0.25 to 0.35)
                    double radius = 0.25 + random.m_188500_() * 0.10;
                    // Example: radius 0.30 and angle π/2 put the sparkle at centerX, centerZ +
                    // 0.30 before the buzz below is added.
                    double angle = random.m_188500_() * Math.PI * 2.0D;

                    double xPos = centerX + Math.cos(angle) * radius;
                    double zPos = centerZ + Math.sin(angle) * radius;
                    // Height varies by up to 0.05 above the 0.6 offset.
                    double yPos = centerY + (random.m_188500_() * 0.05D);

                    // No movement (0.0, 0.0, 0.0).
                    double xSpeed = 0;
                    double ySpeed = 0;
                    double zSpeed = 0;

                    // Slight sideways buzz
                    xPos += (random.m_188500_() - 0.5D) * 0.05D;
                    zPos += (random.m_188500_() - 0.5D) * 0.05D;

                    // The colour vector (0, 1, 1) uses scale 0.7; one particle is sent with zero
                    // offsets and a zero speed argument.
                    DustParticleOptions colorParticle = new DustParticleOptions(new Vector3f(0, 1, 1), 0.7F);
                    // Cyan
                    serverLevel.m_8767_(colorParticle, xPos, yPos, zPos, 1, xSpeed, ySpeed, zSpeed, 0.0D);
                }
            }
        };
    }
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if(!level.f_46443_) return; // Client side only

        BlockEntity blockEntity = level.m_7702_(pos);
        if(blockEntity instanceof PowerEnchantBlockEntity table) {

            // Only render particles if the table has an item
            if(table.getItem(0).m_41619_()) return;

            // The centre sits 1.05 above the block origin, higher than the 0.6 used by the sparkle
            // ticker.
            double centerX = pos.m_123341_() + 0.5D;
            double centerY = pos.m_123342_() + 1.05D;
            double centerZ = pos.m_123343_() + 0.5D;

            long time = level.m_46467_();

            // --- ENCHANTING RUNES ---
            // Helix angle driven by the game time
            double angleSpeed = (time % 360) * 0.1D;

            // angleSpeed = (time % 360) * 0.1 climbs from 0 to 35.9 radians and drops back to 0
            // every 360 units of time. For example, time 725 gives 5 * 0.1 = 0.5 rad. Each rune
            // adds at most 0.5 rad of random offset, so runes cluster along one rotating arm.
            if(random.m_188501_() < 0.70f) {
                // Radius: 0.2 to 0.3 (Tighter to the item)
                double radius = 0.2D + random.m_188500_() * 0.1D;
                double angleOffset = random.m_188500_() * 0.5D;
                double angle = angleSpeed + angleOffset;

                double xPos = centerX + Math.cos(angle) * radius;
                double zPos = centerZ + Math.sin(angle) * radius;
                // The (time % 20) * 0.01 term lifts the spawn height from 0 to 0.19 in a repeating
                // saw pattern; time 725 adds 0.05, plus up to 0.03 of noise.
                double yPos = centerY + (time % 20) * 0.01D + (random.m_188500_() * 0.03D);

                // Upward pull
                double speedY = 0.02D + random.m_188500_() * 0.02D;
                // Tiny spin to keep them from becoming a tall straight tube
                double speedX = -Math.sin(angle) * 0.012D;
                // (-sin, cos) is perpendicular to the (cos, sin) radius direction, so this
                // horizontal speed is tangential; at angle 0 it is (0, 0.012), pushing along +z.
                double speedZ = Math.cos(angle) * 0.012D;

                level.m_7106_(ParticleTypes.f_123745_, xPos, yPos, zPos, speedX, speedY, speedZ);
            }

            // --- WITCH MAGIC ---
            if(random.m_188501_() < 0.05f) {
                // Spawn slightly wider than the enchant radius
                double offsetX = (random.m_188500_() - 0.5D) * 0.8D;
                double offsetZ = (random.m_188500_() - 0.5D) * 0.8D;

                double wX = centerX + offsetX;
                double wZ = centerZ + offsetZ;
                double wY = centerY + 0.1D + random.m_188500_() * 0.1D;

                // Upward velocity (0.04 - 0.07)
                level.m_7106_(ParticleTypes.f_123809_, wX, wY, wZ, 0, 0.04D + random.m_188500_() * 0.03D, 0);
            }
        }
    }
}
