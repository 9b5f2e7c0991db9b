// Stand-in for Patchouli's GuiBookCategory, holding only what this mod calls (and reads by reflection).
package vazkii.patchouli.client.book.gui;

import net.minecraft.network.chat.Component;

import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.common.book.Book;

/** The screen listing a category's entries. */
public class GuiBookCategory extends GuiBook {
    private final BookCategory category;

    public GuiBookCategory(Book book, BookCategory category) {
        super(book, Component.literal(category.getId().toString()));
        this.category = category;
    }
}
