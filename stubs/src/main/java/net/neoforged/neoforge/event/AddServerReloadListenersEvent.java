// Stand-in for NeoForge's AddServerReloadListenersEvent, holding only what this mod calls.
package net.neoforged.neoforge.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadListener;
import net.neoforged.bus.api.Event;

/** Posted when the server (re)loads its data: mods add the listeners that read their folders. */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, ReloadListener> listeners;

    public AddServerReloadListenersEvent(Map<Identifier, ReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(Identifier id, ReloadListener listener) {
        listeners.put(id, listener);
    }
}
