// Stand-in for the host's RegistryFriendlyByteBuf.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registries;

    public RegistryFriendlyByteBuf(FriendlyByteBuf buffer, RegistryAccess registries) {
        super(buffer.source);
        this.registries = registries;
    }

    public RegistryAccess registryAccess() { return registries; }
}
