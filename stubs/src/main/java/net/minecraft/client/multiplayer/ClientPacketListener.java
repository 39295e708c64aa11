// Stand-in for the client's packet listener: its end of the link and its registries.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;

public record ClientPacketListener(Connection getConnection, RegistryAccess registryAccess) {}
