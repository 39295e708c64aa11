/*
 * Checks BagRenderer's worn drawing, its baked item model and its mesh validation, using a buffer
 * source that records vertices per texture. Meshes come from the class path unless mesh() swaps in
 * a resource manager that answers every id with one generated JSON material. restore puts the
 * class-path manager back after each test, so a faulty mesh cannot leak into the next test.
 */
package dev.elterel.platform;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.elterel.ElteRel;
import dev.elterel.client.*;

import java.io.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource.Vertex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

class BagRendererTest {
    static final ResourceManager CLASS_PATH = Minecraft.getInstance().resourceManager;
    /**
     * One vertex as eight numbers, the length the mesh reader accepts; the refusal test drops the
     * last number to trigger "Invalid vertex".
     */
    static final String VERTEX = "[0,1,0.8,0,1,0,0,1]";

    static ResourceLocation texture(String name) { return ElteRel.id("textures/entity/backpack/" + name + ".png"); }

    /** Serves one material of the given vertices for both meshes. */
    static void mesh(int count, String vertex) {
        String json = "{\"materials\": [{\"texture\": \"variant\", \"vertices\": ["
                + String.join(",", Collections.nCopies(count, vertex)) + "]}]}";
        // The lambda ignores the requested id, so every lookup reads the same JSON, whose single
        // material holds count copies of vertex.
        Minecraft.getInstance().resourceManager = id -> Optional.of(() -> new BufferedReader(new StringReader(json)));
    }

    static int wornBagVertices(String colour) {
        RecordingBufferSource buffers = new RecordingBufferSource();
        BagRenderer.worn(colour, new PoseStack(), buffers, 0xF000F0, 0);
        // Counts only the vertices drawn with that colour's variant texture.
        return buffers.vertices.get(texture("variant_" + colour)).size();
    }

    @BeforeAll
    static void start() { Example.start(); }

    @AfterEach
    void restore() { Minecraft.getInstance().resourceManager = CLASS_PATH; }

    @Test
    void wornDrawsTheBagAtItsPoseAndTheRightStrapMirrored() {
        PoseStack poses = new PoseStack();
        RecordingBufferSource buffers = new RecordingBufferSource();
        BagRenderer.worn("red", poses, buffers, 0xF000F0, 0);
        assertEquals(Set.of(texture("variant_red"), texture("frame"), texture("straps/strap")), buffers.vertices.keySet());
        assertEquals(new Vector3f(-0.5f, 0.25f, 0.925f), buffers.vertices.get(texture("variant_red")).get(0).position());
        List<Vertex> straps = buffers.vertices.get(texture("straps/strap"));
        int half = straps.size() / 2;
        for (int i = 0; i < half; i++) {
            // The index expression reverses each group of four. For i = 0 to 3 it picks left
            // vertices 3, 2, 1, 0, and for i = 5 it picks 6. Each mirrored quad is therefore
            // expected in reversed vertex order.
            Vertex left = straps.get(i / 4 * 4 + 3 - i % 4), right = straps.get(half + i);
            // Positions are compared within 1e-6, while normals on the next line must match
            // exactly.
            assertTrue(new Vector3f(left.position()).mul(-1, 1, 1).equals(right.position(), 1e-6f));
            assertEquals(new Vector3f(left.normal()).mul(-1, 1, 1), right.normal());
        }
        // The renderer must hand the pose stack back as it received it, still at the identity
        // matrix.
        assertEquals(new Matrix4f(), poses.last().pose());
    }

    @Test
    void theItemModelBakesFromItsDefinitionOnceUntilCleared() {
        BagRenderer model = (BagRenderer) LegacyModels.get(Example.definition("blue"));
        // A freshly parsed but equal definition returns the same instance, because the cache
        // compares JSON by equality.
        assertSame(model, LegacyModels.get(Example.definition("blue")));
        RecordingBufferSource buffers = new RecordingBufferSource();
        model.render(null, ItemDisplayContext.GUI, new PoseStack(), buffers, 0xF000F0, 0, false);
        assertEquals(new Vector3f(0.5f, -0.5f, 1.3f), buffers.vertices.get(texture("variant_blue")).get(0).position());
        Set<Vector3f> extents = new HashSet<>();
        model.getExtents(extents);
        // Extents go into a set, so the model must report eight distinct points.
        assertEquals(8, extents.size());
        assertTrue(extents.contains(new Vector3f(1.1f, -0.15f, 0.9f)));

        // While the cache still holds the model, the worn bag keeps drawing 16 vertices from the
        // old mesh. It picks up the served four-vertex mesh only after clear and a fresh bake.
        mesh(4, VERTEX);
        assertEquals(16, wornBagVertices("blue"));
        LegacyModels.clear();
        assertNotSame(model, LegacyModels.get(Example.definition("blue")));
        assertEquals(4, wornBagVertices("blue"));
    }

    static void refused(String message, Executable code) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, code).getMessage());
    }

    @Test
    void refusesUnknownColoursAndFaultyMeshes() {
        refused("Invalid color", () -> new BagRenderer("plaid"));
        refused("Invalid color", () -> BagRenderer.worn("plaid", new PoseStack(), new RecordingBufferSource(), 0xF000F0, 0));
        // Five vertices are refused as a winding fault, while four pass, as the test above shows.
        mesh(5, VERTEX);
        refused("Invalid mesh winding", () -> new BagRenderer("red"));
        // Seven numbers instead of eight.
        mesh(4, "[0,1,0.8,0,1,0,0]");
        refused("Invalid vertex", () -> new BagRenderer("red"));
        // 1e39 exceeds float range (about 3.4e38), so read as a float it becomes infinity.
        mesh(4, "[0,1e39,0.8,0,1,0,0,1]");
        refused("Nonfinite vertex", () -> new BagRenderer("red"));
    }
}
