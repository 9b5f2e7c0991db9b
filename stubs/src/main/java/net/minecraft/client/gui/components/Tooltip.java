// Stand-in for the game's Tooltip, holding only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows while hovered. */
public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
