// Stand-in for Minecraft's PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.*;

import org.joml.Matrix4f;

public class PoseStack {
    /**
     * Unlike Minecraft's Pose, this one carries no normal matrix.
     */
    public record Pose(Matrix4f pose) {}
    private final Deque<Pose> stack = new ArrayDeque<>();
    public PoseStack() { stack.push(new Pose(new Matrix4f())); }
    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }
    public void popPose() { stack.pop(); }
    public Pose last() { return stack.peek(); }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    public void mulPose(Matrix4f matrix) { last().pose().mul(matrix); }
    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }
}
