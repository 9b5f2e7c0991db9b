// Stand-in for NeoForge's ClientPlayerNetworkEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the client as its player joins or leaves a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is leaving the server it played on. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
