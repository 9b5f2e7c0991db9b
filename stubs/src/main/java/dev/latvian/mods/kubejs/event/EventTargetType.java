// Stand-in for KubeJS's event target types, holding only what this mod calls.
package dev.latvian.mods.kubejs.event;

import net.minecraft.resources.Identifier;

/** What a targeted event's listeners name, such as a block id. */
public final class EventTargetType<T> {
    public static final EventTargetType<Identifier> ID = new EventTargetType<>(Identifier.class);
    final Class<T> type;

    private EventTargetType(Class<T> type) {
        this.type = type;
    }
}
