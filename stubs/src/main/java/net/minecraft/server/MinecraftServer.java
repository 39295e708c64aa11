// Stand-in for the integrated server: its players and registries, and the host's joining of a player.
package net.minecraft.server;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    public static final class PlayerList {
        private final List<ServerPlayer> players = new ArrayList<>();
        public List<ServerPlayer> getPlayers() { return players; }
    }

    private final RegistryAccess registries = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    /**
     * Becomes the current server when built; Forge records it only as the server starts.
     */
    public MinecraftServer() { ServerLifecycleHooks.currentServer = this; }
    public RegistryAccess registryAccess() { return registries; }
    public PlayerList getPlayerList() { return playerList; }

    /** A player joins; with a client (or none), the link is made and the client enters the level. */
    public ServerPlayer join(Level level, Minecraft client) {
        ServerPlayer player = new ServerPlayer(this, level);
        playerList.players.add(player);
        if (client != null) {
            // Both ends list every channel built so far, so every channel reads as present on the
            // peer.
            Connection server = new Connection(player, new HashSet<>(SimpleChannel.NAMES));
            Connection remote = new Connection(null, new HashSet<>(SimpleChannel.NAMES));
            server.peer = remote;
            remote.peer = server;
            player.connection = new ServerGamePacketListenerImpl(server);
            client.connection = new ClientPacketListener(remote, new RegistryAccess());
            client.level = new ClientLevel(level.dimension().location());
            client.player = new Player(player.getUUID(), client.level);
            client.level.players.add(client.player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }
}
