// Stand-in for Patchouli's BookEntry, holding only what this mod calls.
package vazkii.patchouli.client.book;

import net.minecraft.resources.Identifier;

/** An entry of a book, in its category. */
public class BookEntry {
    private final Identifier id;
    private final BookCategory category;

    public BookEntry(Identifier id, BookCategory category) {
        this.id = id;
        this.category = category;
    }

    public Identifier getId() {
        return id;
    }

    public BookCategory getCategory() {
        return category;
    }
}
