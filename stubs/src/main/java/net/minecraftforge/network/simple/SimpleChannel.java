// Stand-in for Forge 1.20.1 (net.minecraftforge.network.simple.SimpleChannel): not Forge's code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.ClientSync;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Delivers in-process: the only client is the local one, behind ClientSync.serverPlayer(). */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        for (Codec<?> c : codecs.values())
            if (c.index == index) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        codecs.put(messageType, new Codec<>(index, encoder, decoder, messageConsumer));
    }

    /**
     * The direction is ignored here, whereas Forge keeps it to limit which side may receive the
     * message.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer local = ClientSync.serverPlayer();
        deliver(message, local != null && target.standInReaches(local), NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public <MSG> void sendTo(MSG message, Connection manager, NetworkDirection direction) {
        ServerPlayer local = ClientSync.serverPlayer();
        boolean toLocal = local != null && local.f_8906_ != null && local.f_8906_.f_9742_ == manager;
        // A message to the server is always delivered, with the local server player as sender,
        // whatever connection is passed; only a message to the client is matched against the local
        // player's connection.
        if (direction == NetworkDirection.PLAY_TO_SERVER) deliver(message, true, direction, local);
        else deliver(message, toLocal, direction, null);
    }

    public <MSG> void sendToServer(MSG message) {
        deliver(message, true, NetworkDirection.PLAY_TO_SERVER, ClientSync.serverPlayer());
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, boolean received, NetworkDirection direction, ServerPlayer sender) {
        Codec<MSG> codec = (Codec<MSG>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder.accept(message, buf);
        if (!received) return;
        MSG copy = codec.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the calling thread, on a decoded copy of the message. Forge
        // receives packets on the network thread of the other side instead, so with
        // consumerMainThread the work is queued there.
        codec.handler.accept(copy, () -> context);
    }

    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<MSG> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.registerMessage(id, type, encoder, decoder, consumer);
        }
    }
}
