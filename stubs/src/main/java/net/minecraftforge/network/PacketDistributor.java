// Stand-in for Forge 1.20.1 (net.minecraftforge.network.PacketDistributor): not Forge's code.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, p) -> p == target);
    /** The stand-in tracks every entity of a level: a player in the entity's level receives it. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((target, p) -> p == target || p.m_9236_() == target.m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(p -> reaches.test(input.get(), p));
    }

    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        /** Stand-in: whether the packet reaches this player's client. */
        public boolean standInReaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }
}
