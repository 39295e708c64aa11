// Stand-in for Forge's SimpleChannel: indexed messages carried as bytes over the in-memory link.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.*;
import java.util.function.*;

import net.minecraft.network.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SimpleChannel {
    /** The channels built in this program: what a peer that runs it reports. */
    public static final Set<ResourceLocation> NAMES = new HashSet<>();
    private final ResourceLocation name;
    private final Map<Integer, MessageBuilder<?>> messages = new HashMap<>();

    SimpleChannel(ResourceLocation name) {
        this.name = name;
        NAMES.add(name);
    }

    public record Context(ServerPlayer getSender) {}

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Context> consumer;

        private MessageBuilder(Class<M> type, int index) {
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() { messages.put(index, this); }
    }

    /**
     * The direction is ignored, so a message can go either way; Forge checks it.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index);
    }

    public boolean isRemotePresent(Connection connection) { return connection.channels.contains(name); }

    /** Writes the message's index and body; the peer reads them back and calls the consumer. */
    @SuppressWarnings("unchecked")
    public void send(Object message, Connection connection) {
        MessageBuilder<Object> out = (MessageBuilder<Object>) messages.values().stream()
                .filter(builder -> builder.type == message.getClass()).findFirst().orElseThrow();
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarInt(out.index);
        out.encoder.accept(message, buffer);
        MessageBuilder<Object> in = (MessageBuilder<Object>) messages.get(buffer.readVarInt());
        // Decodes and handles within send on the calling thread, not later on the main thread as
        // in Forge; the sender is the peer end's player, null toward a client.
        in.consumer.accept(in.decoder.apply(buffer), new Context(connection.peer.player));
    }
}
