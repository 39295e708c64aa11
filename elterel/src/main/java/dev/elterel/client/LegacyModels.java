/*
 * Turns a JSON model definition into a baked model. The codec registered under the definition's
 * "type" id parses it, and the result is baked against the client's entity models. The baked model
 * is cached under the JSON object itself.
 */
package dev.elterel.client;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

// Model definitions decoded by their type's codec, each baked once until the cache is cleared.
public final class LegacyModels {
    public static final Map<ResourceLocation, MapCodec<? extends LegacyModel.Unbaked>> ID_MAPPER = new HashMap<>();
    private static final Map<JsonObject, LegacyModel<?>> BAKED = new HashMap<>();

    private LegacyModels() {}

    public static LegacyModel<?> get(JsonObject definition) {
        // A missing "type" field, or a type id with no registered codec, gives null and a
        // NullPointerException. The key is the JSON object, so equal definitions that were parsed
        // separately share one baked model.
        return BAKED.computeIfAbsent(definition, json -> ID_MAPPER.get(new ResourceLocation(json.get("type").getAsString()))
                .codec().parse(JsonOps.INSTANCE, json).getOrThrow().bake(Minecraft.getInstance().getEntityModels()));
    }

    public static void clear() { BAKED.clear(); }
}
