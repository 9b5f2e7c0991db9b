// Stand-in for the game's GuiEventListener, holding only what this mod calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes the pointer and keys: a widget. */
public interface GuiEventListener {
}
