// Stand-in for Patchouli's GuiBook, holding only what this mod calls.
package vazkii.patchouli.client.book.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import vazkii.patchouli.common.book.Book;

/** A screen of an open book, showing one spread (two pages) at a time. */
public abstract class GuiBook extends Screen {
    public final Book book;
    protected int spread;

    protected GuiBook(Book book, Component title) {
        super(title);
        this.book = book;
    }

    public int getSpread() {
        return spread;
    }
}
