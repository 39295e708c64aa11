/*
 * Tests how LegacyEquipmentSync carries appearance and bag as State packets. Sending happens on
 * set and on login, dimension change, respawn and start of tracking. Appearance reaches players in
 * the same level and nearby, while the bag reaches only its owner. The codec range-checks the
 * appearance. The client holds packets it cannot yet apply, up to a limit, until logout.
 */
package dev.elterel.platform;

import static dev.elterel.platform.Example.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.elterel.*;
import dev.elterel.platform.LegacyEquipmentSync.State;

import io.netty.buffer.Unpooled;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.*;

class LegacyEquipmentSyncTest {
    static final Level NETHER = new Level(new ResourceLocation("minecraft:the_nether"));
    static final Minecraft CLIENT = Minecraft.getInstance();

    @BeforeAll
    static void start() { Example.start(); }

    /** The client's copy of a player, in the client's level. */
    static Player seen(UUID id) {
        // A State for this UUID reaches the copy only once it is in the client level's players
        // list, as the pending-packet test shows.
        Player seen = new Player(id, CLIENT.level);
        CLIENT.level.players.add(seen);
        return seen;
    }

    static void send(ServerPlayer player, UUID about, Level level, int look, ItemStack bag) {
        // Builds a State by hand so tests can send what set would not, such as another player's
        // bag or a different dimension. The flag compares bag with EMPTY by identity.
        ForgeNetwork.ServerPlayNetworking.send(player, new State(about, level.dimension().location(), look, bag != ItemStack.EMPTY, bag));
    }

    @Test
    void setReachesTheOwnersClient() {
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, CLIENT);
        LegacyEquipmentSync.set(player, ElteRel.EQUIPPED, BAG);
        LegacyEquipmentSync.set(player, ElteRel.APPEARANCE, 4);
        CLIENT.tick();
        assertEquals(BAG, BagEquipment.get(CLIENT.player));
        assertEquals(4, CLIENT.player.getData(ElteRel.APPEARANCE));
    }

    @Test
    void loginDimensionChangeRespawnAndTrackingResendTheState() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.join(OVERWORLD, CLIENT);
        int look = 0;
        for (PlayerEvent event : List.of(new PlayerEvent.PlayerLoggedInEvent(player),
                new PlayerEvent.PlayerChangedDimensionEvent(player), new PlayerEvent.PlayerRespawnEvent(player))) {
            // Each round uses a new look and a bag count equal to it. So login must deliver 1,
            // dimension change 2 and respawn 3, each one a value no earlier event sent.
            player.setData(ElteRel.APPEARANCE, ++look);
            player.setData(ElteRel.EQUIPPED, new ItemStack(BAG.item(), look));
            MinecraftForge.EVENT_BUS.post(event);
            assertEquals(look, CLIENT.player.getData(ElteRel.APPEARANCE));
            assertEquals(look, BagEquipment.get(CLIENT.player).count());
        }
        ServerPlayer other = server.join(OVERWORLD, null);
        Player seen = seen(other.getUUID());
        other.setData(ElteRel.APPEARANCE, 6);
        // other joins without a client; StartTracking must send other's appearance to player's
        // client, where seen stands for other.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        assertEquals(6, seen.getData(ElteRel.APPEARANCE));
    }

    @Test
    void appearanceReachesPlayersInTheLevelWithin256BlocksAndABagOnlyItsOwner() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.join(OVERWORLD, CLIENT), other = server.join(OVERWORLD, null);
        Player seen = seen(other.getUUID());
        LegacyEquipmentSync.set(other, ElteRel.EQUIPPED, BAG);
        LegacyEquipmentSync.set(other, ElteRel.APPEARANCE, 1);
        assertEquals(1, seen.getData(ElteRel.APPEARANCE));
        send(player, other.getUUID(), OVERWORLD, 5, BAG);
        assertEquals(5, seen.getData(ElteRel.APPEARANCE));
        // The packet carries a bag, yet the client applies only the appearance to a player other
        // than its own.
        assertEquals(ItemStack.EMPTY, BagEquipment.get(seen));
        other.setPos(0, 256, 0);
        LegacyEquipmentSync.set(other, ElteRel.APPEARANCE, 2);
        other.setPos(0, 0, 0);
        other.setLevel(NETHER);
        LegacyEquipmentSync.set(other, ElteRel.APPEARANCE, 3);
        CLIENT.level = new ClientLevel(NETHER.dimension().location());
        CLIENT.level.players.add(seen);
        CLIENT.tick();
        // Moving other 256 blocks up, then into the nether, must block appearances 2 and 3. The
        // client is switched into the nether and ticked so that a held nether packet would show; 5
        // proves neither was sent.
        assertEquals(5, seen.getData(ElteRel.APPEARANCE));
    }

    @Test
    void codecKeepsEveryFieldAndRefusesAppearancesOutOfRange() {
        // With eight colours, the indices -2 and 8 are out of range. Encoding accepts them and
        // decoding throws, while 7, the last index, round-trips with every field equal.
        for (int look : new int[]{-2, 7, ElteRel.COLORS.size()}) {
            State state = new State(UUID.randomUUID(), ElteRel.id("dimension"), look, true, BAG);
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer()), new RegistryAccess());
            State.CODEC.encode(buffer, state);
            if (look == 7) assertEquals(state, State.CODEC.decode(buffer));
            else assertThrows(IllegalArgumentException.class, () -> State.CODEC.decode(buffer));
        }
    }

    @Test
    void clientWaitsKeepsAPendingBagDropsAt1024AndClearsOnLogout() {
        // Disconnecting first drops any connection and pending state left by earlier tests.
        CLIENT.disconnect();
        ServerPlayer player = new MinecraftServer().join(OVERWORLD, CLIENT);
        send(player, player.getUUID(), NETHER, 3, BAG);
        send(player, player.getUUID(), NETHER, 5, ItemStack.EMPTY);
        CLIENT.tick();
        // Both packets name the client's own player in the nether while the client is in the
        // overworld, so a tick applies neither and the default -1 remains.
        assertEquals(-1, CLIENT.player.getData(ElteRel.APPEARANCE));
        CLIENT.level = new ClientLevel(NETHER.dimension().location());
        CLIENT.level.players.add(CLIENT.player);
        CLIENT.tick();
        // In the nether the held state applies: the later look, 5, wins, and the bag from the
        // earlier packet is kept, because the later packet carried none.
        assertEquals(5, CLIENT.player.getData(ElteRel.APPEARANCE));
        assertEquals(BAG, BagEquipment.get(CLIENT.player));

        UUID late = UUID.randomUUID(), away = UUID.randomUUID();
        send(player, late, NETHER, 2, ItemStack.EMPTY);
        for (int i = 0; i < 1024; i++) send(player, UUID.randomUUID(), NETHER, 2, ItemStack.EMPTY);
        Player lateSeen = seen(late);
        CLIENT.tick();
        // late's entry is followed by 1024 others, and after that it is gone: once late becomes
        // visible, a tick still leaves -1.
        assertEquals(-1, lateSeen.getData(ElteRel.APPEARANCE));
        send(player, away, NETHER, 2, ItemStack.EMPTY);
        CLIENT.disconnect();
        new MinecraftServer().join(NETHER, CLIENT);
        Player awaySeen = seen(away);
        CLIENT.tick();
        // Logging out discards away's pending entry, so after rejoining in the nether a tick
        // applies nothing to away.
        assertEquals(-1, awaySeen.getData(ElteRel.APPEARANCE));
    }
}
