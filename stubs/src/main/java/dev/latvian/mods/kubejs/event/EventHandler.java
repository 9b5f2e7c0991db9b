// Stand-in for KubeJS's event handler, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** One event of a group: keeps the listeners scripts add and runs them on {@link #post}. */
public class EventHandler {
    public final EventGroup group;
    public final String name;
    final Supplier<Class<? extends KubeEvent>> eventType;
    boolean hasResult;
    // Copy-on-write: a listener may add listeners while a post runs.
    final List<Consumer<KubeEvent>> listeners;

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this(group, name, eventType, false, new CopyOnWriteArrayList<>());
    }

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType, boolean hasResult,
                 List<Consumer<KubeEvent>> listeners) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
        this.hasResult = hasResult;
        this.listeners = listeners;
    }

    /** Marks an event whose listeners decide something by cancelling. */
    public EventHandler hasResult() {
        hasResult = true;
        return this;
    }

    /** Listeners may name a target of this type, or none to hear every post. */
    public <T> TargetedEventHandler<T> supportsTarget(EventTargetType<T> type) {
        return new TargetedEventHandler<>(this, type, false);
    }

    /** Listeners must name a target of this type. */
    public <T> TargetedEventHandler<T> requiredTarget(EventTargetType<T> type) {
        return new TargetedEventHandler<>(this, type, true);
    }

    /** Adds a listener for every post, as a script's {@code Group.name(event => ...)}. */
    @SuppressWarnings("unchecked")
    public <E extends KubeEvent> void listen(Consumer<E> listener) {
        listeners.add((Consumer<KubeEvent>) listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public EventResult post(KubeEvent event) {
        return run(event, List.of(), listeners);
    }

    /** Runs the lists in order; a cancel stops them. A script error is not caught, so it shows. */
    @SafeVarargs
    final EventResult run(KubeEvent event, List<Consumer<KubeEvent>>... lists) {
        Class<? extends KubeEvent> type = eventType.get();
        if (!type.isInstance(event)) throw new IllegalArgumentException(group.name + "." + name + " takes " + type.getName() + ", not " + event);
        try {
            for (List<Consumer<KubeEvent>> list : lists) for (Consumer<KubeEvent> listener : list) listener.accept(event);
        } catch (KubeEvent.Exit exit) {
            return exit.result;
        }
        return EventResult.PASS;
    }
}
