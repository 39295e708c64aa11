// Stand-in for the host's ServerPlayer.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, Level level) {
        // A random UUID; Minecraft takes it from the GameProfile.
        super(UUID.randomUUID(), level);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
