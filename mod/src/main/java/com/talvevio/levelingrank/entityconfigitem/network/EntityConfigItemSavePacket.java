/*
 * Message that carries a hand, a difficulty id and a boss flag for the editor item. encode and
 * decode must write and read the three fields in the same order: hand, int id, boolean. handle
 * queues the work with enqueueWork. That work re-reads the sender's held stack and writes the
 * values through EntityConfigItemService only if the stack is still an EntityConfigEditorItem.
 */
package com.talvevio.levelingrank.entityconfigitem.network;

import com.talvevio.levelingrank.entityconfigitem.service.EntityConfigItemService;
import com.talvevio.levelingrank.item.EntityConfigEditorItem;
import com.talvevio.levelingrank.ldifficulty.Difficulty;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class EntityConfigItemSavePacket {
    private final InteractionHand hand;
    private final int difficultyId;
    private final boolean boss;

    public EntityConfigItemSavePacket(InteractionHand hand, int difficultyId, boolean boss) {
        this.hand = hand;
        this.difficultyId = difficultyId;
        this.boss = boss;
    }

    public static void encode(EntityConfigItemSavePacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.hand);
        buf.writeInt(packet.difficultyId);
        buf.writeBoolean(packet.boss);
    }

    public static EntityConfigItemSavePacket decode(FriendlyByteBuf buf) {
        return new EntityConfigItemSavePacket(
                buf.m_130066_(InteractionHand.class),
                buf.readInt(),
                buf.readBoolean()
        );
    }

    /**
     * The packet is marked handled at once, while the queued lambda runs later, so its sender and
     * item checks see the state at that later time.
     */
    public static void handle(EntityConfigItemSavePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender there is no player to read a stack from, so the packet is dropped.
            if (player == null) return;

            ItemStack stack = player.m_21120_(packet.hand);
            // The item is checked again here because the message only names a hand, not the stack
            // itself.
            if (!(stack.m_41720_() instanceof EntityConfigEditorItem)) return;

            // Difficulty travels as an int id over the wire but is stored by name in the stack
            // tag.
            Difficulty difficulty = Difficulty.byId(packet.difficultyId);
            EntityConfigItemService.saveState(stack, difficulty, packet.boss);
        });
        context.setPacketHandled(true);
    }

    public InteractionHand getHand() {
        return hand;
    }

    public int getDifficultyId() {
        return difficultyId;
    }

    public boolean isBoss() {
        return boss;
    }
}
