package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for Fabric API's Event: keeps its listeners; the invoker calls each in turn.
 */
public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** A new server starts with no listeners left from an earlier one in the same process. */
    public static void clearAll() {
        synchronized (ALL) {
            ALL.forEach(event -> event.listeners.clear());
        }
    }
}
