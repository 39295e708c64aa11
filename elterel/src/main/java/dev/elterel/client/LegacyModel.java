/*
 * Defines an item model drawn by code, in two stages. An unbaked definition names its codec and
 * bakes against the entity model set. The baked model then extracts an argument from each stack
 * and renders with that argument.
 */
package dev.elterel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// An item model drawn by code; Unbaked is its decoded definition.
public interface LegacyModel<T> {
    T extractArgument(ItemStack stack);

    void render(T argument, ItemDisplayContext displayContext, PoseStack poses, MultiBufferSource collector,
                int light, int overlay, boolean foil);

    interface Unbaked {
        MapCodec<? extends Unbaked> type();

        LegacyModel<?> bake(EntityModelSet context);
    }
}
