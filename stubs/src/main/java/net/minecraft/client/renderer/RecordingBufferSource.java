// Stand-in for the host's vertex buffers: keeps each vertex drawn, by texture, its position transformed by the pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;

import java.util.*;

import net.minecraft.resources.ResourceLocation;

import org.joml.*;

public final class RecordingBufferSource implements MultiBufferSource {
    public record Vertex(Vector3f position, Vector3f normal) {}
    public final Map<ResourceLocation, List<Vertex>> vertices = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        List<Vertex> drawn = vertices.computeIfAbsent(type.texture(), texture -> new ArrayList<>());
        return new VertexConsumer() {
            private final Vector3f position = new Vector3f();
            private final Vector3f normal = new Vector3f();

            public VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
                pose.transformPosition(x, y, z, position);
                return this;
            }

            public VertexConsumer color(int argb) { return this; }
            public VertexConsumer uv(float u, float v) { return this; }
            public VertexConsumer overlayCoords(int overlay) { return this; }
            public VertexConsumer uv2(int light) { return this; }

            // The pose is ignored and the normal is kept as passed, whereas Minecraft turns it by
            // the pose's normal matrix.
            public VertexConsumer normal(PoseStack.Pose pose, float x, float y, float z) {
                normal.set(x, y, z);
                return this;
            }

            public void endVertex() { drawn.add(new Vertex(new Vector3f(position), new Vector3f(normal))); }
        };
    }
}
