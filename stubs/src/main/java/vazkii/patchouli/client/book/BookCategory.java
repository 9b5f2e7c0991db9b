// Stand-in for Patchouli's BookCategory, holding only what this mod calls.
package vazkii.patchouli.client.book;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A category of a book's entries, possibly inside another. */
public class BookCategory {
    private final Identifier id;
    private final @Nullable BookCategory parent;

    public BookCategory(Identifier id, @Nullable BookCategory parent) {
        this.id = id;
        this.parent = parent;
    }

    public Identifier getId() {
        return id;
    }

    public @Nullable BookCategory getParentCategory() {
        return parent;
    }
}
