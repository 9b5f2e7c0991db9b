// Stand-in for Patchouli's GuiBookEntry, holding only what this mod calls.
package vazkii.patchouli.client.book.gui;

import net.minecraft.network.chat.Component;

import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.common.book.Book;

/** The screen of one entry of a book. */
public class GuiBookEntry extends GuiBook {
    private final BookEntry entry;

    public GuiBookEntry(Book book, BookEntry entry) {
        super(book, Component.literal(entry.getId().toString()));
        this.entry = entry;
    }

    public BookEntry getEntry() {
        return entry;
    }
}
