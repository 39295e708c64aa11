// Stand-in for the host's RegistryFriendlyByteBuf: a FriendlyByteBuf for one side's registries, which nothing here reads.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(FriendlyByteBuf buffer, RegistryAccess registries) { super(buffer.source); }
}
