// Stand-in for Patchouli's Book, holding only what this mod calls (and writes by reflection).
package vazkii.patchouli.common.book;

import net.minecraft.resources.Identifier;

/** A book: its id and the colours its text is drawn in. */
public class Book {
    public final Identifier id;
    public int textColor;
    public int headerColor;
    public int nameplateColor;
    public int linkColor;
    public int linkHoverColor;

    public Book(Identifier id) {
        this.id = id;
    }
}
