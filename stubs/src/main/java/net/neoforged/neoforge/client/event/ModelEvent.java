// Stand-in for NeoForge's ModelEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus around the baking of block and item models. */
public abstract class ModelEvent extends Event {
    /** The models were baked afresh (a resource reload): the old baked models are gone. */
    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
    }
}
