// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    Codec<String> STRING = (ops, input) -> DataResult.success(input.getAsString());
    DataResult<A> parse(JsonOps ops, JsonElement input);
    /**
     * A missing field reaches parse as null here, unlike DataFixerUpper, which returns an error
     * result.
     */
    default MapCodec<A> fieldOf(String name) { return (ops, input) -> parse(ops, input.get(name)); }
}
