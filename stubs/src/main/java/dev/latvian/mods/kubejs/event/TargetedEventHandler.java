// Stand-in for KubeJS's targeted event handler, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** An event whose listeners may name a target (such as a machine block id) and hear only its posts. */
public class TargetedEventHandler<T> extends EventHandler {
    private final EventTargetType<T> targetType;
    private final boolean required;
    private final Map<T, List<Consumer<KubeEvent>>> targeted = new ConcurrentHashMap<>();

    TargetedEventHandler(EventHandler plain, EventTargetType<T> targetType, boolean required) {
        super(plain.group, plain.name, plain.eventType, plain.hasResult, plain.listeners);
        this.targetType = targetType;
        this.required = required;
    }

    @Override
    public TargetedEventHandler<T> hasResult() {
        super.hasResult();
        return this;
    }

    @Override
    public <E extends KubeEvent> void listen(Consumer<E> listener) {
        if (required) throw new IllegalArgumentException(group.name + "." + name + " needs a target");
        super.listen(listener);
    }

    /** Adds a listener for the posts of one target, as a script's {@code Group.name('ns:id', event => ...)}. */
    @SuppressWarnings("unchecked")
    public <E extends KubeEvent> void listen(T target, Consumer<E> listener) {
        targeted.computeIfAbsent(targetType.type.cast(target), k -> new CopyOnWriteArrayList<>()).add((Consumer<KubeEvent>) listener);
    }

    /** True when a post for this target would reach a listener (of the target or of all). */
    public boolean hasListeners(T target) {
        return !listeners.isEmpty() || targeted.containsKey(target);
    }

    @Override
    public boolean hasListeners() {
        return super.hasListeners() || !targeted.isEmpty();
    }

    /** Runs the target's listeners, then those of every target. */
    public EventResult post(KubeEvent event, T target) {
        return run(event, targeted.getOrDefault(target, List.of()), listeners);
    }
}
