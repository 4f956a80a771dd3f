package com.talvevio.levelingrank.network;

import com.talvevio.levelingrank.capability.LevelDataProvider;
import com.talvevio.levelingrank.handler.LevelRewardHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to claim the reward of one level. The server checks everything again, because the
 * level number comes from the client.
 */
public class ClaimLevelRewardC2SPacket {
    private final int rewardLevel;

    public ClaimLevelRewardC2SPacket(int rewardLevel) {
        this.rewardLevel = rewardLevel;
    }

    public ClaimLevelRewardC2SPacket(FriendlyByteBuf buf) {
        // Reads the level with the same method family used to write it in toBytes; both sides must
        // stay paired.
        this.rewardLevel = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(rewardLevel);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // El handler debe ejecutar en el servidor
            if (player == null || player.m_9236_().m_5776_()) return;
            player.getCapability(LevelDataProvider.LEVEL_CAPABILITY).ifPresent(data -> {
                // Prevenir doble claim en el servidor
                if (data.hasClaimedRewardLevel(rewardLevel)) return;
                // Solo se reclaman premios de niveles ya alcanzados
                if (data.getLevel() < rewardLevel) return;
                // Buscar el stack del premio por nivel
                LevelRewardHandler.LevelReward reward = LevelRewardHandler.getAllRewards().stream()
                        .filter(r -> r.level == rewardLevel)
                        .findFirst().orElse(null);
                if (reward == null) return;
                ItemStack stack = LevelRewardHandler.toStack(reward);
                // An empty stack returns before the level is marked, so the same level can be
                // claimed again later.
                if (stack.m_41619_()) return;
                // Entrega directa al inventario (o tira al suelo si lleno)
                if (!player.m_36356_(stack)) {
                    player.m_36176_(stack, false);
                }
                // Marca en capability y sincroniza
                data.addClaimedRewardLevel(rewardLevel);
                ModNetworkHandler.syncLevelData(player, data);
            });
        });
        context.setPacketHandled(true);
    }
}
