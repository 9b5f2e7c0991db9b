// Stand-in for the game's Font, holding only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The text renderer; every character is taken as 6 pixels wide, the default font's usual advance. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
