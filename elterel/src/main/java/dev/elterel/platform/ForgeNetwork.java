/*
 * Carries custom payloads over one Forge SimpleChannel by wrapping each in a Serverbound or
 * Clientbound envelope, registered as message ids 0 and 1. Each direction has its own
 * PayloadTypeRegistry mapping a payload id to its codec: encoding writes the id and then the
 * codec's bytes, and decoding reads the id to pick the codec. Server handlers are attached to
 * existing registry entries, so a type must be registered before registerGlobalReceiver is called
 * for it, while client handlers live in a separate map keyed by id. install adds both message
 * types to the channel. The static maps are shared by every caller and have no locking.
 */
package dev.elterel.platform;

import dev.elterel.ElteRel;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ForgeNetwork {
    private ForgeNetwork() {
    }

    /**
     * available later uses isRemotePresent on this channel to decide whether the other side can
     * receive anything.
     */
    private static final SimpleChannel CHANNEL = ChannelBuilder.named(ElteRel.id("network"))
            .networkProtocolVersion(1)
            .simpleChannel();

    /**
     * Keyed by payload id; each stored consumer casts the payload back to the type its handler was
     * registered for.
     */
    private static final Map<ResourceLocation, Consumer<CustomPacketPayload>> CLIENT_HANDLERS = new LinkedHashMap<>();

    /**
     * One envelope per direction lets a single channel message carry any registered payload.
     */
    private record Serverbound(CustomPacketPayload packet) {
    }

    private record Clientbound(CustomPacketPayload packet) {
    }

    public record ServerContext(ServerPlayer player) {
    }

    private static final class Payload<T extends CustomPacketPayload> {
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        /**
         * Stays null until registerGlobalReceiver sets it, and that method refuses to set it a
         * second time.
         */
        private BiConsumer<T, ServerContext> receiver;

        private Payload(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.codec = codec;
        }

        @SuppressWarnings("unchecked")
        private void encode(RegistryFriendlyByteBuf buffer, CustomPacketPayload packet) {
            // The cast relies on the caller choosing this Payload by the packet's own type id.
            this.codec.encode(buffer, (T) packet);
        }

        @SuppressWarnings("unchecked")
        private void receive(CustomPacketPayload packet, ServerPlayer player) {
            // A type that has a codec but no server receiver fails here with a
            // NullPointerException carrying this message.
            BiConsumer<T, ServerContext> handler = Objects.requireNonNull(this.receiver, "Missing server handler");
            handler.accept((T) packet, new ServerContext(player));
        }
    }

    public static final class PayloadTypeRegistry {
        /**
         * SERVER holds serverbound codecs and CLIENT clientbound ones; they are reached through
         * serverboundPlay and clientboundPlay.
         */
        private static final PayloadTypeRegistry SERVER = new PayloadTypeRegistry();
        private static final PayloadTypeRegistry CLIENT = new PayloadTypeRegistry();

        private final Map<ResourceLocation, Payload<?>> payloads = new LinkedHashMap<>();

        private PayloadTypeRegistry() {
        }

        public static PayloadTypeRegistry serverboundPlay() {
            return SERVER;
        }

        public static PayloadTypeRegistry clientboundPlay() {
            return CLIENT;
        }

        public <T extends CustomPacketPayload> void register(
                CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec
        ) {
            // putIfAbsent keeps the first codec, so a repeated id throws and leaves the original
            // entry in place.
            if (this.payloads.putIfAbsent(type.id(), new Payload<>(codec)) != null) {
                throw new IllegalStateException("Duplicate packet: " + type.id());
            }
        }

        private Payload<?> get(ResourceLocation id) {
            Payload<?> payload = this.payloads.get(id);
            if (payload == null) {
                // Also reached from encode and registerGlobalReceiver, so registering a receiver
                // for an unregistered type throws this same exception.
                throw new DecoderException("Unknown backpack packet: " + id);
            }
            return payload;
        }

        // The packet id is written ahead of the payload so the decoder can pick the codec.
        private void encode(RegistryFriendlyByteBuf buffer, CustomPacketPayload packet) {
            ResourceLocation id = packet.type().id();
            buffer.writeResourceLocation(id);
            this.get(id).encode(buffer, packet);
        }

        private CustomPacketPayload decode(RegistryFriendlyByteBuf buffer) {
            // Mirrors encode: the id is read first, and the bytes after it are decoded by that
            // id's codec.
            return this.get(buffer.readResourceLocation()).codec.decode(buffer);
        }
    }

    public static final class ServerPlayNetworking {
        public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
            // The type argument is unused; sending needs a live connection whose remote side has
            // the channel.
            return player.connection != null && ForgeNetwork.available(player.connection.getConnection());
        }

        @SuppressWarnings("unchecked")
        public static <T extends CustomPacketPayload> void registerGlobalReceiver(
                CustomPacketPayload.Type<T> type,
                BiConsumer<T, ServerContext> receiver
        ) {
            // The unchecked cast assumes the codec registered under this id produces T.
            Payload<T> payload = (Payload<T>) PayloadTypeRegistry.SERVER.get(type.id());

            if (payload.receiver != null) {
                throw new IllegalStateException("Duplicate server handler: " + type.id());
            }

            payload.receiver = receiver;
        }

        public static void send(ServerPlayer player, CustomPacketPayload packet) {
            if (canSend(player, packet.type())) {
                // When canSend is false the packet is dropped without any error.
                CHANNEL.send(new Clientbound(packet), player.connection.getConnection());
            }
        }
    }

    static boolean available(Connection connection) {
        // A null connection counts as unavailable rather than throwing.
        return connection != null && CHANNEL.isRemotePresent(connection);
    }

    static void sendToServer(Connection connection, CustomPacketPayload packet) {
        if (available(connection)) {
            CHANNEL.send(new Serverbound(packet), connection);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void registerClient(
            CustomPacketPayload.Type<T> type,
            Consumer<T> handler
    ) {
        // The first handler for an id is kept, and a repeated id throws.
        if (CLIENT_HANDLERS.putIfAbsent(type.id(), packet -> handler.accept((T) packet)) != null) {
            throw new IllegalStateException("Duplicate client handler: " + type.id());
        }
    }

    // Plain buffers get wrapped with the registries of the side named by the flag.
    private static RegistryFriendlyByteBuf registryBuffer(FriendlyByteBuf buffer, boolean client) {
        // A buffer that already carries registries is returned unchanged.
        if (buffer instanceof RegistryFriendlyByteBuf registry) {
            return registry;
        }

        // true selects the client connection's registries, which requires the client to be
        // connected; false selects the running server's.
        RegistryAccess registries = client
                ? ClientHooks.registries()
                : ServerLifecycleHooks.getCurrentServer().registryAccess();

        return new RegistryFriendlyByteBuf(buffer, registries);
    }

    static void install() {
        PayloadTypeRegistry server = PayloadTypeRegistry.SERVER;
        PayloadTypeRegistry client = PayloadTypeRegistry.CLIENT;

        // Serverbound packets are encoded on the client (flag true) and decoded on the server
        // (flag false), so each side wraps buffers with its own registries.
        CHANNEL.messageBuilder(Serverbound.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> server.encode(registryBuffer(buffer, true), message.packet()))
                .decoder(buffer -> new Serverbound(server.decode(registryBuffer(buffer, false))))
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.getSender();
                    // Messages without a sending player are ignored.
                    if (player != null) {
                        // The id was already checked during decode, so this lookup succeeds, and
                        // receive throws only when no server receiver is set.
                        server.get(message.packet().type().id()).receive(message.packet(), player);
                    }
                })
                .add();

        // Reverse of the serverbound setup: encoded with the server's registries and decoded with
        // the client's.
        CHANNEL.messageBuilder(Clientbound.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> client.encode(registryBuffer(buffer, false), message.packet()))
                .decoder(buffer -> new Clientbound(client.decode(registryBuffer(buffer, true))))
                .consumerMainThread((message, context) -> {
                    Consumer<CustomPacketPayload> handler = CLIENT_HANDLERS.get(message.packet().type().id());
                    // Clientbound payloads without a registered handler are dropped silently.
                    if (handler != null) {
                        handler.accept(message.packet());
                    }
                })
                .add();
    }
}
