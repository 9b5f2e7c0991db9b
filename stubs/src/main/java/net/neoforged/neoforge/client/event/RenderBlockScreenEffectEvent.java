// Stand-in for NeoForge's RenderBlockScreenEffectEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when the camera is inside a block and its texture would cover the view; cancelling hides it. */
public class RenderBlockScreenEffectEvent extends Event implements ICancellableEvent {
}
