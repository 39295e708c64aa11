/*
 * Platform only holds Callbacks, a plain registry. register appends a callback, duplicates
 * included, and fire gives each callback to an invoker the caller supplies, which decides what
 * arguments it gets.
 */
package dev.elterel.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Platform {
    private Platform() {
    }

    public static final class Callbacks<T> {
        private final List<T> callbacks = new ArrayList<>();

        public void register(T callback) {
            this.callbacks.add(callback);
        }

        // Callbacks run in the order they were registered.
        public void fire(Consumer<T> invoker) {
            this.callbacks.forEach(invoker);
        }
    }
}
