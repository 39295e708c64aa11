/*
 * Replicates two player attachments, the equipped bag and the appearance index, from server to
 * clients. On the server, a write through set stores the value and pushes a State payload. The
 * owning player gets full state including a copy of the bag, while players in the same level
 * within 256 blocks get appearance only. Login, dimension change and respawn send both kinds, and
 * a start of tracking sends appearance only. On the client, states are buffered per player UUID
 * and applied once the matching level and player exist.
 */
package dev.elterel.platform;

import dev.elterel.BagEquipment;
import dev.elterel.ElteRel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.attachment.AttachmentType;

/** Packet adapter for equipped-bag and appearance replication. */
public final class LegacyEquipmentSync {
    private LegacyEquipmentSync() {}

    /** Owner state includes the bag; other players receive only the appearance index. */
    public record State(UUID player, ResourceLocation dimension, int appearance, boolean owner, ItemStack bag)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE =
                new CustomPacketPayload.Type<>(ElteRel.id("equipment_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (b, p) -> { b.writeUUID(p.player); b.writeResourceLocation(p.dimension); b.writeVarInt(p.appearance);
                    b.writeBoolean(p.owner); ItemStack.OPTIONAL_STREAM_CODEC.encode(b, p.bag); },
                b -> {
                    UUID id = b.readUUID(); ResourceLocation dim = b.readResourceLocation();
                    int look = b.readVarInt();
                    // Any index below -1, or at or above the colour list size, aborts decoding;
                    // with 16 colours, -1 through 15 pass and 16 throws.
                    if (look < -1 || look >= ElteRel.COLORS.size()) throw new IllegalArgumentException("Invalid backpack appearance");
                    // Java evaluates constructor arguments left to right, so the boolean is read
                    // before the stack, matching the encoder's write order.
                    return new State(id, dim, look, b.readBoolean(), ItemStack.OPTIONAL_STREAM_CODEC.decode(b));
                });
        @Override public Type<State> type() { return TYPE; }
    }

    /**
     * Non-owner states carry an empty stack, so bag contents reach only the owning player; the
     * copy keeps the payload apart from the live stack.
     */
    private static State state(Player player, boolean owner) {
        return new State(player.getUUID(), player.level().dimension().location(),
                player.getData(ElteRel.APPEARANCE), owner,
                owner ? BagEquipment.get(player).copy() : ItemStack.EMPTY);
    }

    /** Authoritative writer route. */
    public static <T> void set(Player player, AttachmentType<T> attachment, T value) {
        // The value is stored before sending so that state() reads the new value; client-side
        // calls only update local data.
        player.setData(attachment, value);
        if (player instanceof ServerPlayer server) {
            if (attachment == ElteRel.EQUIPPED) owner(server);
            if (attachment == ElteRel.APPEARANCE) appearance(server);
        }
    }

    private static void send(ServerPlayer target, State state) {
        ForgeNetwork.ServerPlayNetworking.send(target, state);

    }
    private static void owner(ServerPlayer player) { send(player, state(player, true)); }
    private static void appearance(ServerPlayer player) {
        // The loop includes the player itself; the squared distance 256 * 256 = 65536 matches a
        // 256-block radius.
        for (ServerPlayer other : player.getServer().getPlayerList().getPlayers())
            if (other == player || other.level() == player.level() && other.distanceToSqr(player) < 256 * 256)
                send(other, state(player, false));
    }

    public static void install() {
        ForgeNetwork.PayloadTypeRegistry.clientboundPlay().register(State.TYPE, State.CODEC);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The player receives its own state twice, first with the bag and then
            // appearance-only; the client merge keeps the bag from the first.
            if (event.getEntity() instanceof ServerPlayer player) { owner(player); appearance(player); }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) { owner(player); appearance(player); }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) { owner(player); appearance(player); }
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            // A newly tracking observer gets only the target's appearance, never its bag.
            if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof Player target) send(observer, state(target, false));
        });
    }

    public static final class Client {
        private static final Map<UUID, State> PENDING = new HashMap<>();
        private Client() {}
        public static void install() {
            ClientHooks.ClientPlayNetworking.registerGlobalReceiver(State.TYPE, (packet, ctx) -> {
                // Once 1024 players are pending, the whole buffer is dropped rather than grown
                // further.
                if (PENDING.size() >= 1024) PENDING.clear();
                // A newer owner state replaces the entry. If only the older one was owner, its bag
                // and owner flag are kept with the newer dimension and appearance. Example: login
                // queues owner(bag) then appearance, and the merge keeps owner=true with that bag.
                PENDING.merge(packet.player, packet, (old, next) -> next.owner ? next :
                        old.owner ? new State(next.player, next.dimension, next.appearance, true, old.bag) : next);
                // Entries that cannot be applied yet wait for the tick handler.
                apply(ctx.client());
            });
            ClientHooks.ClientTickEvents.END_CLIENT_TICK.register(Client::apply);
            // Pending states from one connection are discarded so they never land in the next
            // session.
            ClientHooks.ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PENDING.clear());
        }

        private static void apply(Minecraft client) {
            if (client.level == null) return;
            Iterator<State> states = PENDING.values().iterator();
            while (states.hasNext()) {
                State packet = states.next();
                // States for another dimension stay buffered until the client is in that
                // dimension.
                if (!client.level.dimension().location().equals(packet.dimension)) continue;
                Player player = client.level.getPlayerByUUID(packet.player);
                if (player == null) continue;
                player.setData(ElteRel.APPEARANCE, packet.appearance);
                // Only the local player's own owner state writes the equipped bag.
                if (packet.owner && player == client.player) player.setData(ElteRel.EQUIPPED, packet.bag.copy());
                // Entries are removed only after they are applied, so unresolved ones are retried
                // every tick.
                states.remove();
            }
        }
    }
}
