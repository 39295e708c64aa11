// Stand-in for DataFixerUpper's DataResult.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Always a success here, unlike DataFixerUpper's.
 */
public record DataResult<R>(R result) {
    public static <R> DataResult<R> success(R result) { return new DataResult<>(result); }
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return success(function.apply(result)); }
    public R getOrThrow() { return result; }
}
