// Stand-in for the game's Screen, holding only what this mod calls (and what opening one needs).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/** A screen over the world, with its widgets. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    /** The widget keys go to, or null. */
    private @Nullable GuiEventListener focused;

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
        focused = null;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children::add)).isCanceled()) init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    protected void init() {
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Builds the widgets afresh at the same size, as a resize does. */
    protected void rebuildWidgets() {
        init(minecraft, width, height);
    }

    /** Gives the focus to a widget (null for none), taking it from the one that had it. */
    public void setFocused(@Nullable GuiEventListener widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    /** One client tick of the open screen. */
    public void tick() {
    }

    /** A click goes to the first widget that takes it, which gets the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        // 256 is GLFW's key code for Escape.
        if (event.key() == 256) {
            minecraft.setScreen(null);
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    /** One frame of the screen: its background, then its widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : children) {
            if (child instanceof Button button) button.extractRenderState(graphics, font);
            else if (child instanceof EditBox box) box.extractRenderState(graphics, font);
        }
    }

    /** The dimmed world behind the screen; nothing to draw in the stand-in. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
