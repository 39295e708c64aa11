// Stand-in for the server's packet listener of one player: its end of the link.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public record ServerGamePacketListenerImpl(Connection getConnection) {}
