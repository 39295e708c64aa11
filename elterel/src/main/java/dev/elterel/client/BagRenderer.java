/*
 * Loads per-colour backpack meshes from JSON resources and draws them as textured entity quads,
 * either as a display item or as a worn bag with two straps. Construction parses the bag and strap
 * meshes into texture groups and stores the instance in a static per-colour cache, which worn()
 * consults before building a new one. Each draw pushes the pose stack, applies a transform, emits
 * every group's vertices through LegacyGeometry, then pops. Unbaked carries the colour through a
 * codec and builds a renderer when baked.
 */
package dev.elterel.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.elterel.ElteRel;
import dev.elterel.Pose;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Quad bag mesh: eight floats of x,y,z,u,v,nx,ny,nz per vertex, grouped by texture.
public final class BagRenderer implements LegacyModel<Void> {
    private record Group(ResourceLocation texture, float[][] vertices) {}
    /**
     * Keyed by colour; every constructor call overwrites its entry, so the latest instance wins,
     * and renderer() builds only when the entry is absent.
     */
    private static final Map<String, BagRenderer> CACHE = new HashMap<>();
    private final List<Group> bag;
    private final List<Group> straps;

    public BagRenderer(String color) {
        // Rejects the colour before any resource is read, so an unknown colour never reaches the
        // cache.
        if (!ElteRel.COLORS.contains(color)) throw new IllegalArgumentException("Invalid color");
        bag = load("mesh.json", color, false);
        straps = load("straps.json", color, true);
        CACHE.put(color, this);
    }

    /**
     * Each element of "materials" gives a texture name and its vertex rows, and every four rows
     * form one quad. Only an IOException is wrapped as IllegalStateException; an absent resource
     * fails in orElseThrow instead.
     */
    private static List<Group> load(String mesh, String color, boolean strap) {
        ArrayList<Group> result = new ArrayList<>();
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                .getResource(ElteRel.id("backpack/" + mesh)).orElseThrow().openAsReader()) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("materials")) {
                JsonObject material = element.getAsJsonObject();
                String texture = material.get("texture").getAsString();
                // Only bag textures are tinted by name: "vari_body" with colour "red" becomes
                // textures/entity/backpack/vari_body_red.png, while strap textures go under
                // straps/ and ignore the colour.
                if (!strap && texture.startsWith("vari")) texture += "_" + color;
                JsonArray data = material.getAsJsonArray("vertices");
                if (data.size() % 4 != 0) throw new IllegalArgumentException("Invalid mesh winding");
                float[][] vertices = new float[data.size()][8];
                for (int i = 0; i < vertices.length; i++) {
                    JsonArray row = data.get(i).getAsJsonArray();
                    if (row.size() != 8) throw new IllegalArgumentException("Invalid vertex");
                    for (int j = 0; j < 8; j++) {
                        vertices[i][j] = row.get(j).getAsFloat();
                        if (!Float.isFinite(vertices[i][j])) throw new IllegalArgumentException("Nonfinite vertex");
                    }
                }
                result.add(new Group(ElteRel.id(
                        "textures/entity/backpack/" + (strap ? "straps/" : "") + texture + ".png"), vertices));
            }
        } catch (IOException error) {
            throw new IllegalStateException("Backpack mesh unavailable", error);
        }
        // The groups are returned as an unmodifiable copy, so the mesh cannot change after
        // loading.
        return List.copyOf(result);
    }

    private static BagRenderer renderer(String color) {
        BagRenderer cached = CACHE.get(color);
        return cached != null ? cached : new BagRenderer(color);
    }

    /**
     * Offsets are in pixels and become block units by dividing by 16, so 8 becomes 0.5. Rotations
     * are in degrees and applied X, then Y, then Z, before scaling.
     */
    private static void apply(PoseStack poses, Pose pose) {
        Pose.Vector t = pose.offset(), r = pose.rotation(), s = pose.scale();
        poses.translate(t.x() / 16f, t.y() / 16f, t.z() / 16f);
        poses.mulPose(new Matrix4f().rotation(Axis.XP.rotationDegrees(r.x())));
        poses.mulPose(new Matrix4f().rotation(Axis.YP.rotationDegrees(r.y())));
        poses.mulPose(new Matrix4f().rotation(Axis.ZP.rotationDegrees(r.z())));
        poses.scale(s.x(), s.y(), s.z());
    }

    private static void geometry(List<Group> groups, PoseStack poses, MultiBufferSource collector,
                                 int light, int overlay, boolean mirror) {
        for (Group group : groups) LegacyGeometry.draw(poses, collector, RenderType.entityCutout(group.texture),
                (pose, buffer) -> {
                    for (int i = 0; i < group.vertices.length; i++) {
                        // Mirrored quads take their vertices in reverse order to keep the winding.
                        float[] v = group.vertices[mirror ? i / 4 * 4 + 3 - i % 4 : i];
                        // Entity geometry requires explicit packed light and overlay fields.
                        buffer.vertex(pose.pose(), mirror ? -v[0] : v[0], v[1], v[2])
                                .color(-1).uv(v[3], v[4]).overlayCoords(overlay).uv2(light)
                                .normal(pose, mirror ? -v[5] : v[5], v[6], v[7]).endVertex();
                    }
                });
    }

    public static void worn(String color, PoseStack poses, MultiBufferSource collector, int light, int overlay) {
        BagRenderer renderer = renderer(color);
        // The WORN pass draws the bag mesh, and each strap pass draws the strap mesh under its own
        // transform and mirror flag.
        for (BagTransforms.Context context : new BagTransforms.Context[]{
                BagTransforms.Context.WORN, BagTransforms.Context.LEFT_STRAP, BagTransforms.Context.RIGHT_STRAP
        }) {
            poses.pushPose();
            apply(poses, BagTransforms.get(context));
            geometry(context == BagTransforms.Context.WORN ? renderer.bag : renderer.straps,
                    poses, collector, light, overlay, BagTransforms.mirrored(context));
            poses.popPose();
        }
    }

    /**
     * No per-stack data is needed, so render receives null.
     */
    @Override public Void extractArgument(ItemStack stack) { return null; }

    @Override public void render(Void argument, ItemDisplayContext displayContext, PoseStack poses,
                                 MultiBufferSource collector, int light, int overlay, boolean foil) {
        poses.pushPose();
        // Moves the origin to the centre of the unit cube and negates y before drawing the bag
        // mesh alone, without straps.
        poses.translate(0.5, 0.5, 0.5);
        poses.scale(1f, -1f, 1f);
        geometry(bag, poses, collector, light, overlay, false);
        poses.popPose();
    }

    public void getExtents(Set<Vector3f> output) {
        // Bits 0, 1 and 2 of i choose the low or high x, y and z, giving the eight corners of the
        // box from (-0.1, -0.15, -0.1) to (1.1, 1.1, 0.9); i = 5 gives (1.1, -0.15, 0.9).
        for (int i = 0; i < 8; i++) output.add(new Vector3f((i & 1) == 0 ? -0.1f : 1.1f,
                (i & 2) == 0 ? -0.15f : 1.1f, (i & 4) == 0 ? -0.1f : 0.9f));
    }

    public record Unbaked(String color) implements LegacyModel.Unbaked {
        /**
         * Serialises the record as its single "color" string field.
         */
        public static final MapCodec<Unbaked> CODEC = Codec.STRING.fieldOf("color")
                .xmap(Unbaked::new, Unbaked::color);
        @Override public MapCodec<Unbaked> type() { return CODEC; }
        /**
         * Every bake reloads both meshes and replaces the cached renderer for this colour.
         */
        @Override public LegacyModel<Void> bake(EntityModelSet context) { return new BagRenderer(color); }
    }
}
