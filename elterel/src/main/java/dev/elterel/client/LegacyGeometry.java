/*
 * Passes a draw callback two things: the pose currently on top of the stack, and the vertex buffer
 * the buffer source returns for the given render type.
 */
package dev.elterel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class LegacyGeometry {
    private LegacyGeometry() {}

    public static void draw(PoseStack poses, MultiBufferSource collector, RenderType type,
                            BiConsumer<PoseStack.Pose, VertexConsumer> body) {
        body.accept(poses.last(), collector.getBuffer(type));
    }
}
