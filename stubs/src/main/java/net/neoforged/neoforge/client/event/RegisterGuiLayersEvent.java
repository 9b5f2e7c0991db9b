// Stand-in for NeoForge's RegisterGuiLayersEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Mods add their HUD layers, placed relative to the others. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.Layer> layers;

    public RegisterGuiLayersEvent(List<Gui.Layer> layers) {
        this.layers = layers;
    }

    /** Right above the layer {@code other}; an unknown {@code other} is an error, as in NeoForge. */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new Gui.Layer(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other + " to place " + id + " above");
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(new Gui.Layer(id, layer));
    }
}
