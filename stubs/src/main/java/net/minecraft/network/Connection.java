// Stand-in for the host's Connection: one end of an in-memory link.
package net.minecraft.network;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Connection {
    /** The channels that the remote side has. */
    public final Set<ResourceLocation> channels;
    /** The player of the server end; null on the client end. */
    public final ServerPlayer player;
    public Connection peer;

    public Connection(ServerPlayer player, Set<ResourceLocation> channels) {
        this.player = player;
        this.channels = channels;
    }
}
