/*
 * Holds the mod's shared constants: the bag colour names, two player data attachments with their
 * default values, and a helper that builds ids in the elterel namespace.
 */
package dev.elterel;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class ElteRel {
    /** The bag colours; an appearance is an index here, and -1 means none. */
    public static final List<String> COLORS = List.of("red", "orange", "yellow", "green", "blue", "purple", "black", "white");
    public static final AttachmentType<Integer> APPEARANCE = new AttachmentType<>(() -> -1);
    /**
     * A player with nothing equipped reads ItemStack.EMPTY, not null.
     */
    public static final AttachmentType<ItemStack> EQUIPPED = new AttachmentType<>(() -> ItemStack.EMPTY);

    private ElteRel() {}

    public static ResourceLocation id(String path) { return new ResourceLocation("elterel", path); }
}
