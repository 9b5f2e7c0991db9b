// Stand-in for KubeJS's event group, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

import java.util.function.Supplier;

/** The events scripts see under one name, such as {@code AlchyXEvents.formed}. */
public final class EventGroup {
    public final String name;

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    /** An event of server scripts (in one JVM they share the listeners with every other side). */
    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return new EventHandler(this, name, eventType);
    }
}
