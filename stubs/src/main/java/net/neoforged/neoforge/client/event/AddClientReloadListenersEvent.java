// Stand-in for NeoForge's AddClientReloadListenersEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods add what reads the client's resource packs (assets) on each resource reload. */
public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, ReloadListener> listeners;

    public AddClientReloadListenersEvent(Map<Identifier, ReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(Identifier id, ReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Reload listener " + id + " added twice");
    }
}
