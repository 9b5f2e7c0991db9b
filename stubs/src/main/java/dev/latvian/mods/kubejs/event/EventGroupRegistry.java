// Stand-in for KubeJS's event group registry, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** The event groups plugins make visible to scripts. */
public final class EventGroupRegistry {
    /** The one registry that KubeJS hands to every plugin. */
    public static final EventGroupRegistry INSTANCE = new EventGroupRegistry();
    private final Map<String, EventGroup> groups = new LinkedHashMap<>();

    private EventGroupRegistry() {
    }

    public void register(EventGroup group) {
        groups.put(group.name, group);
    }

    /** The group scripts reach by this name, or null when no plugin registered it. */
    public @Nullable EventGroup get(String name) {
        return groups.get(name);
    }
}
