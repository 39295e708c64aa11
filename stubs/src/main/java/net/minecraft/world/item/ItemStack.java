// Stand-in for the host's ItemStack.
package net.minecraft.world.item;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record ItemStack(ResourceLocation item, int count) {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /**
     * Count, then the item id as text; Minecraft sends a registry id plus components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.count);
                if (stack.count > 0) buffer.writeResourceLocation(stack.item);
            },
            buffer -> {
                int count = buffer.readVarInt();
                return count > 0 ? new ItemStack(buffer.readResourceLocation(), count) : EMPTY;
            });
    public ItemStack copy() { return count > 0 ? new ItemStack(item, count) : EMPTY; }
}
