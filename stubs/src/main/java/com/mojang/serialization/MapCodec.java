// Stand-in for DataFixerUpper's MapCodec.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public interface MapCodec<A> {
    DataResult<A> decode(JsonOps ops, JsonObject input);

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        // Ignores from: this stub only decodes.
        return (ops, input) -> decode(ops, input).map(to);
    }

    default Codec<A> codec() { return (ops, input) -> decode(ops, input.getAsJsonObject()); }
}
