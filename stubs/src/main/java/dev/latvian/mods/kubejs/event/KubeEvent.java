// Stand-in for KubeJS's event interface, holding only what this mod and its scripts call.
package dev.latvian.mods.kubejs.event;

/** An event handed to script listeners. */
public interface KubeEvent {
    /** Stops the listeners here: the post gives {@link EventResult#INTERRUPT_FALSE}. */
    default void cancel() {
        throw new Exit(EventResult.INTERRUPT_FALSE);
    }

    /** Thrown to leave the listeners early; the post catches it and gives its result. */
    final class Exit extends RuntimeException {
        final EventResult result;

        Exit(EventResult result) {
            super(result.name(), null, false, false);
            this.result = result;
        }
    }
}
