/*
 * Exercises ForgeNetwork's payload layer with Ping, a payload that carries one int written as a
 * VarInt. register puts the codec into the serverbound registry, the clientbound registry, or
 * both. The tests send between a joined server player and the client, check sends after channels
 * are cleared or the client disconnects, and check the errors for unregistered ids, duplicate
 * registrations and missing handlers.
 */
package dev.elterel.platform;

import static dev.elterel.platform.Example.OVERWORLD;
import static org.junit.jupiter.api.Assertions.*;

import dev.elterel.ElteRel;
import dev.elterel.platform.ClientHooks.ClientPlayNetworking;
import dev.elterel.platform.ForgeNetwork.*;

import io.netty.handler.codec.DecoderException;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.*;

class ForgeNetworkTest {
    record Ping(Type<Ping> type, int value) implements CustomPacketPayload {}

    /**
     * Each test uses its own path, because registering an id a second time in the same direction
     * throws IllegalStateException.
     */
    static CustomPacketPayload.Type<Ping> register(String path, boolean serverbound, boolean clientbound) {
        CustomPacketPayload.Type<Ping> type = new CustomPacketPayload.Type<>(ElteRel.id(path));
        StreamCodec<RegistryFriendlyByteBuf, Ping> codec = StreamCodec.of(
                (buffer, ping) -> buffer.writeVarInt(ping.value()), buffer -> new Ping(type, buffer.readVarInt()));
        if (serverbound) PayloadTypeRegistry.serverboundPlay().register(type, codec);
        if (clientbound) PayloadTypeRegistry.clientboundPlay().register(type, codec);
        return type;
    }

    @BeforeAll
    static void start() { Example.start(); }

    @Test
    void packetsTravelBothWaysUnderOneId() {
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, Minecraft.getInstance());
        var type = register("ping", true, true);
        List<Object> received = new ArrayList<>();
        ServerPlayNetworking.registerGlobalReceiver(type, (ping, context) -> received.add(List.of(ping, context.player())));
        ClientPlayNetworking.registerGlobalReceiver(type, (ping, context) -> received.add(ping));
        ClientPlayNetworking.send(new Ping(type, 300));
        ServerPlayNetworking.send(player, new Ping(type, 7));
        // Delivery is synchronous and in send order. received already holds the server's pair of
        // payload and sending player, followed by the client's payload.
        assertEquals(List.of(List.of(new Ping(type, 300), player), new Ping(type, 7)), received);
    }

    @Test
    void nothingReachesAPeerWithoutTheChannelOrAClientWithoutAConnection() {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, client);
        var type = register("unheard", true, true);
        ServerPlayNetworking.registerGlobalReceiver(type, (ping, context) -> fail());
        ClientPlayNetworking.registerGlobalReceiver(type, (ping, context) -> fail());
        player.connection.getConnection().channels.clear();
        client.getConnection().getConnection().channels.clear();
        // With its connection's channels cleared, each side reports that it cannot send. The two
        // sends after this must return quietly without reaching the receivers, which would fail
        // the test.
        assertFalse(ServerPlayNetworking.canSend(player, type) || ClientPlayNetworking.canSend(type));
        ServerPlayNetworking.send(player, new Ping(type, 1));
        ClientPlayNetworking.send(new Ping(type, 2));
        client.disconnect();
        // After disconnect the client has no connection, so canSend is false and the send below
        // does nothing.
        assertFalse(ClientPlayNetworking.canSend(type));
        ClientPlayNetworking.send(new Ping(type, 3));
    }

    @Test
    void unknownDuplicateAndUnhandledPackets() {
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, Minecraft.getInstance());
        var unknown = register("unknown", false, false);
        // An id in neither registry is refused with DecoderException, both on send and on receiver
        // registration.
        assertThrows(DecoderException.class, () -> ServerPlayNetworking.send(player, new Ping(unknown, 1)));
        assertThrows(DecoderException.class, () -> ServerPlayNetworking.registerGlobalReceiver(unknown, (ping, context) -> {}));
        var unhandled = register("unhandled", true, true);
        assertThrows(IllegalStateException.class, () -> register("unhandled", true, false));
        assertThrows(IllegalStateException.class, () -> register("unhandled", false, true));
        // The server can send to a client that has no receiver yet. The client sending the same
        // type to a server without a handler throws instead.
        ServerPlayNetworking.send(player, new Ping(unhandled, 1));
        assertEquals("Missing server handler",
                assertThrows(NullPointerException.class, () -> ClientPlayNetworking.send(new Ping(unhandled, 2))).getMessage());
        ServerPlayNetworking.registerGlobalReceiver(unhandled, (ping, context) -> {});
        // A second receiver for one type is refused on each side.
        assertThrows(IllegalStateException.class, () -> ServerPlayNetworking.registerGlobalReceiver(unhandled, (ping, context) -> {}));
        ClientPlayNetworking.registerGlobalReceiver(unhandled, (ping, context) -> {});
        assertThrows(IllegalStateException.class, () -> ClientPlayNetworking.registerGlobalReceiver(unhandled, (ping, context) -> {}));
    }
}
