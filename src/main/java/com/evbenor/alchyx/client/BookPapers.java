/*
 * Keeps a list of page texture registrations, shared across the process, with one entry per call
 * to register, and looks entries up by book identifier through of. The two shorter register
 * overloads pass null for inks, painter and marks, and all of them end in the six-argument form.
 * That form checks the chapter, sheet and ink counts, drops marks that have no pictures, and
 * appends one Papers record. The full register and of both synchronize on the class. of scans
 * entries in registration order, so a second registration of the same book can never be returned.
 */
package com.evbenor.alchyx.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Page textures registered per book: one sheet per chapter, with optional inks, painter and marks. */
public final class BookPapers {
    private BookPapers() {}

    /** Everything registered for one book; the first sheet serves as its texture. */
    public record Papers(Identifier book, List<String> chapters, List<Identifier> sheets, @Nullable List<BookPapers.Ink> inks, BookPapers.@Nullable Painter painter, BookPapers.@Nullable Marks marks) {
        /**
         * register rejects an empty chapter list and needs one sheet per chapter, so its records
         * always have a first sheet; a Papers built directly with no sheets would make getFirst
         * throw NoSuchElementException.
         */
        public Identifier texture() {
            return sheets.getFirst();
        }
    }

    public record Marks(List<Identifier> pictures, float bare) {}

    /**
     * A plain ArrayList, read and written only inside the synchronized register and of.
     */
    private static final List<BookPapers.Papers> REGISTERED = new java.util.ArrayList<>();

    public static void register(Identifier book, List<String> chapters, List<Identifier> sheets) {
        register(book, chapters, sheets, null, null);
    }

    public static void register(Identifier book, List<String> chapters, List<Identifier> sheets, @Nullable List<BookPapers.Ink> inks, BookPapers.@Nullable Painter painter) {
        register(book, chapters, sheets, inks, painter, null);
    }

    /** Marks without pictures are dropped; all lists are stored as immutable copies. */
    public static synchronized void register(Identifier book, List<String> chapters, List<Identifier> sheets, @Nullable List<BookPapers.Ink> inks, BookPapers.@Nullable Painter painter, BookPapers.@Nullable Marks marks) {
        // An empty chapter list fails even with an empty sheet list, and two chapters with one
        // sheet fail too; inks is only counted when present.
        if (chapters.isEmpty() || chapters.size() != sheets.size()) {
            throw new IllegalArgumentException("One sheet per chapter, at least one: " + String.valueOf(book));
        } else if (inks != null && inks.size() != chapters.size()) {
            throw new IllegalArgumentException("One ink per chapter: " + String.valueOf(book));
        } else {
            // Marks with an empty picture list are stored as null, so readers see one null test
            // for "no marks" rather than two cases.
            if (marks != null && marks.pictures().isEmpty()) {
                marks = null;
            }
            // List.copyOf keeps later edits to the caller's lists out of the stored record and
            // throws NullPointerException on null elements; marks is rebuilt around its own copy
            // of pictures.
            REGISTERED.add(new BookPapers.Papers(book, List.copyOf(chapters), List.copyOf(sheets), inks == null ? null : List.copyOf(inks), painter, marks == null ? null : new BookPapers.Marks(List.copyOf(marks.pictures()), marks.bare())));
        }
    }

    /** The papers registered for a book, or null when there are none. */
    public static synchronized BookPapers.@Nullable Papers of(Identifier book) {
        // A linear scan in which the first registration for a book wins.
        for (BookPapers.Papers papers : REGISTERED) {
            if (papers.book().equals(book)) {
                return papers;
            }
        }
        return null;
    }

    public record Ink(int text, int header, int nameplate, int link, int linkHover) {}

    @FunctionalInterface
    public interface Painter {
        void paint(NativeImage image, float strength, int interest);
    }
}
