package com.cobblemon.mod.common.api.reactive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for Cobblemon's EventObservable: handlers subscribe, and each emitted event reaches
 * them in turn.
 */
public final class EventObservable<T> {
    private static final List<EventObservable<?>> ALL = new ArrayList<>();
    private final List<Consumer<T>> handlers = new ArrayList<>();

    public EventObservable() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public void subscribe(Consumer<T> handler) {
        handlers.add(handler);
    }

    public void emit(T event) {
        List.copyOf(handlers).forEach(handler -> handler.accept(event));
    }

    /** A new server starts with no handlers left from an earlier one in the same process. */
    public static void clearAll() {
        synchronized (ALL) {
            ALL.forEach(observable -> observable.handlers.clear());
        }
    }
}
