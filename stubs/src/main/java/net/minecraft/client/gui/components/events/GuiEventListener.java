// Stand-in for the game's GuiEventListener, holding only what this mod calls.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Something on a screen that takes the pointer and keys: a widget. */
public interface GuiEventListener {
    /** A click; true when the widget took it. */
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    /** A key pressed while the widget has the focus; true when it used it. */
    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean isFocused() {
        return false;
    }
}
