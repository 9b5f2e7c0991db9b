// Stand-in for the game's Screen, holding only what this mod calls (and what opening one needs).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** A screen over the world, with its widgets. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    /** Sizes the screen and builds its widgets, with NeoForge's events around the screen's own init. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children::add)).isCanceled()) init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    protected void init() {
    }

    /** One frame of the screen: its background, then its widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : children) {
            if (child instanceof Button button) button.extractRenderState(graphics, font);
        }
    }

    /** The dimmed world behind the screen; nothing to draw in the stand-in. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
