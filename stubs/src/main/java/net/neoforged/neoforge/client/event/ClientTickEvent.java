// Stand-in for NeoForge's ClientTickEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    /** Before the client ticks its level and player. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client ticked. */
    public static class Post extends ClientTickEvent {
    }
}
