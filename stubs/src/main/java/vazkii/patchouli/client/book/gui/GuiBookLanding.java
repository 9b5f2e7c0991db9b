// Stand-in for Patchouli's GuiBookLanding, holding only what this mod calls.
package vazkii.patchouli.client.book.gui;

import net.minecraft.network.chat.Component;

import vazkii.patchouli.common.book.Book;

/** A book's first screen, listing its categories. */
public class GuiBookLanding extends GuiBook {
    public GuiBookLanding(Book book) {
        super(book, Component.literal(book.id.toString()));
    }
}
