// Stand-in for the game's Gui: the HUD, drawn as an ordered list of layers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The HUD: the game's layers (which draw nothing here) and those mods register, bottom first. */
public class Gui {
    private final ChatComponent chat = new ChatComponent();
    /** The layers by id, bottom first; RegisterGuiLayersEvent inserts into it. */
    public final List<Layer> layers = new ArrayList<>();

    public Gui() {
        for (Identifier id : VanillaGuiLayers.ORDER) layers.add(new Layer(id, (graphics, delta) -> { }));
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** Draws each layer that no RenderGuiLayerEvent.Pre listener cancels. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (Layer layer : layers) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.id())).isCanceled()) {
                layer.layer().render(graphics, delta);
            }
        }
    }

    /** A layer with its id. */
    public record Layer(Identifier id, GuiLayer layer) {
    }
}
