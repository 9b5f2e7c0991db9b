package com.evbenor.alchyx.compat.patchouli;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.client.BookPapers;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.client.book.gui.GuiBookCategory;
import vazkii.patchouli.client.book.gui.GuiBookEntry;
import vazkii.patchouli.client.book.gui.GuiBookLanding;
import vazkii.patchouli.common.book.Book;

/**
 * Shows a book's chapter in its paper: the paper texture blends between one painted sheet per
 * chapter, fading toward the chapter of the open screen, with optional marks over the two pages.
 *
 * <p>The book's ink colors are also set from the chapter's ink when a screen opens.
 */
public final class BookPapersClient {
    /** How far the shown chapter moves toward the wanted one each tick. */
    private static final float FADE_PER_TICK = 0.1F;

    /** Maps a book to its loaded paper state. */
    private static final Map<Identifier, Open> OPEN = new HashMap<>();

    /**
     * Only static handlers; the state lives in OPEN and FAILED, one entry per book id, for the
     * whole session.
     */
    private BookPapersClient() {}

    /** Recolors the book's ink once the screen knows which book it shows. */
    public static void onScreenInit(ScreenEvent.Init.Pre event) {
        if (!(event.getScreen() instanceof GuiBook gui) || gui.book == null) return;
        var papers = BookPapers.of(gui.book.id);
        // A book without inks keeps its own colors, and a book in FAILED is never touched again.
        if (papers == null || papers.inks() == null || FAILED.containsKey(papers.book())) return;

        try {
            int chapter = chapterOf(gui, papers);
            Open open = OPEN.get(papers.book());
            // Screens with no chapter keep the ink of the shade being shown, rounded to the nearer
            // sheet, or chapter 0 before any paper state exists.
            if (chapter < 0) chapter = open == null ? 0 : Math.round(open.shown);
            // Skips the reflective writes when the ink already matches. The ink is only remembered
            // once a tick has loaded the paper state, so until then every init recolors.
            if (open != null && open.ink == chapter) return;

            var ink = papers.inks().get(chapter);
            set(gui.book, "textColor", ink.text());
            set(gui.book, "headerColor", ink.header());
            set(gui.book, "nameplateColor", ink.nameplate());
            set(gui.book, "linkColor", ink.link());
            set(gui.book, "linkHoverColor", ink.linkHover());
            if (open != null) open.ink = chapter;
        } catch (Exception e) {
            // One failure turns the book off for the session: both handlers check FAILED first, so
            // neither the ink nor the paper is retried.
            FAILED.put(papers.book(), Boolean.TRUE);
            AlchyX.LOGGER.warn("The paper of the book {} will not change with its chapters", papers.book(), e);
        }
    }

    /**
     * Writes a public int field of the book by name; a missing or non-int field throws, and the
     * caller then puts the book in FAILED.
     */
    private static void set(Book book, String field, int rgb) throws ReflectiveOperationException {
        var color = Book.class.getField(field);
        color.setAccessible(true);
        color.setInt(book, rgb);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        if (!(minecraft.screen instanceof GuiBook gui) || gui.book == null) return;

        var papers = BookPapers.of(gui.book.id);
        if (papers == null || FAILED.containsKey(papers.book())) return;

        try {
            var open = OPEN.get(papers.book());
            if (open == null) {
                // The paper is loaded on the first tick a book screen shows it, then kept.
                open = load(minecraft, papers);
                OPEN.put(papers.book(), open);
            }

            int wanted = chapterOf(gui, papers);
            // Screens with no chapter leave the shade where it is. Each step stops at the target,
            // so it lands exactly on it: going from 0 to 2 takes 20 ticks.
            if (wanted >= 0) {
                open.shown = open.shown < wanted
                        ? Math.min(wanted, open.shown + FADE_PER_TICK)
                        : Math.max(wanted, open.shown - FADE_PER_TICK);
            }

            // The marks of the two pages are chosen from the shown spread of the entry; screens
            // that are not an entry stay bare.
            if (open.marks != null) {
                int page = pageKey(gui);
                // A key of 0 means the screen is not an entry, so both sides stay bare. The sides
                // roll from page * 2 and page * 2 + 1, so the two halves of one spread roll apart.
                int left = page == 0 ? -1 : markOf(papers.marks(), open.marks.length, page * 2);
                int right = page == 0 ? -1 : markOf(papers.marks(), open.marks.length, page * 2 + 1);

                // Only a change of marks forces a repaint; moving between spreads with the same
                // marks does not.
                if (left != open.leftMark || right != open.rightMark) {
                    open.leftMark = left;
                    open.rightMark = right;
                    open.repaint = true;
                }
            }

            // Repaint when the shade moved, the marks changed, or a painter animates the paper.
            if (open.shown != open.painted || open.repaint || papers.painter() != null) {
                open.repaint = false;
                paint(open);

                // A painter draws over the paper with its own tick count.
                if (papers.painter() != null) {
                    // The painter draws after the shade and marks are rewritten and before the
                    // upload; ticks counts only the ticks it painted.
                    papers.painter().paint(open.texture.getPixels(), open.shown, ++open.ticks);
                }

                open.texture.upload();
                // Once the fade arrives, nothing repaints unless a painter is set.
                open.painted = open.shown;
            }
        } catch (Exception e) {
            FAILED.put(papers.book(), Boolean.TRUE);
            AlchyX.LOGGER.warn("The paper of the book {} will not change with its chapters", papers.book(), e);
        }
    }

    /** Books whose paper could not be loaded or recolored; they are left alone afterwards. */
    private static final Map<Identifier, Boolean> FAILED = new HashMap<>();

    /** Identifies the shown spread of an entry, or 0 for any other screen. */
    private static int pageKey(GuiBook gui) {
        if (!(gui instanceof GuiBookEntry entry) || entry.getEntry() == null) return 0;
        int key = entry.getEntry().getId().hashCode() * 31 + gui.getSpread();
        // 0 is reserved for screens that are not an entry, so a hash that lands on 0 becomes 1.
        return key == 0 ? 1 : key;
    }

    /** Rolls a page's marks, a murmurhash finalize so that the mixing of bits is thorough. */
    private static int markOf(BookPapers.Marks marks, int count, int page) {
        // The multiplies and shifts spread neighbouring page keys over the whole int, so adjacent
        // spreads do not roll alike.
        int n = page * 0x9e3779b9;
        n = (n ^ (n >>> 15)) * 0x85ebca6b;
        n ^= n >>> 13;

        // The low 16 bits give a roll in [0, 1). Below bare the page stays bare; above it the
        // rolls spread evenly over the pictures. With bare 0.5 and 4 pictures, 0.75 gives (0.25 /
        // 0.5) * 4 = picture 2.
        float roll = (n & 0xffff) / 65536F;
        if (roll < marks.bare()) return -1;

        // The floor on the divisor avoids dividing by zero when bare is 1, and count - 1 caps a
        // roll that rounds up to count. With no pictures the result is -1, a bare page.
        return Math.min(count - 1, (int) ((roll - marks.bare()) / Math.max(0.0001F, 1 - marks.bare()) * count));
    }

    /**
     * Finds the chapter the open screen belongs to: the category of the page in an entry, of the
     * list in a category listing, and 0 for the landing. Categories that are not a chapter are
     * walked up to their parents; -1 if none is.
     */
    private static int chapterOf(GuiBook gui, BookPapers.Papers papers) throws ReflectiveOperationException {
        BookCategory category = null;
        if (gui instanceof GuiBookEntry entry) {
            if (entry.getEntry() != null) category = entry.getEntry().getCategory();
        } else if (gui instanceof GuiBookCategory) {
            if (categoryField == null) {
                // The field is private, so it is read reflectively; the lookup is done once and
                // cached.
                categoryField = GuiBookCategory.class.getDeclaredField("category");
                categoryField.setAccessible(true);
            }
            category = (BookCategory) categoryField.get(gui);
        } else if (gui instanceof GuiBookLanding) {
            return 0;
        }

        // A chapter's index in the list is also its sheet's index.
        while (category != null && papers.chapters().indexOf(category.getId().getPath()) < 0) {
            category = category.getParentCategory();
        }

        return category == null ? -1 : papers.chapters().indexOf(category.getId().getPath());
    }

    private static Field categoryField;

    /** The chapters' sheets and the paper texture painted from them. */
    private static final class Open {
        DynamicTexture texture;
        int width, height;

        /** One painted sheet per chapter, flattened row by row. */
        int[][] sheets;

        /** The mark pictures, cropped to an open book and flattened row by row. */
        int[][] marks;

        int leftMark = -1, rightMark = -1;

        /** At which chapter the ink shown on the book was recolored, when there was one. */
        int ink = -1;

        /** The painter's own clock, advancing on every tick it paints. */
        int ticks;

        /** Between the shade last shown and the chapter wanted, with a tick's step each time. */
        float shown;

        /** The shade last painted, or one no chapter uses, so the first tick always paints. */
        float painted = -1;

        boolean repaint;
    }

    private static Open load(Minecraft minecraft, BookPapers.Papers papers) throws Exception {
        var open = new Open();
        NativeImage first = null;

        // Every sheet must match the first one's size, because paint blends them pixel by pixel
        // through one index.
        for (int chapter = 0; chapter < papers.sheets().size(); chapter++) {
            NativeImage image;
            try (var in = minecraft.getResourceManager().open(papers.sheets().get(chapter))) {
                image = NativeImage.read(in);
            } catch (Exception e) {
                // The first sheet, kept open for the texture, goes with any failed load.
                if (first != null) first.close();
                throw e;
            }

            if (chapter == 0) {
                open.width = image.getWidth();
                open.height = image.getHeight();
                open.sheets = new int[papers.sheets().size()][open.width * open.height];
            } else if (image.getWidth() != open.width || image.getHeight() != open.height) {
                image.close();
                first.close();
                throw new IllegalStateException(papers.sheets().get(chapter) + " is not the size of the book's first sheet");
            }

            for (int y = 0; y < open.height; y++) {
                for (int x = 0; x < open.width; x++) {
                    open.sheets[chapter][y * open.width + x] = image.getPixel(x, y);
                }
            }

            // The first image stays open and becomes the texture's pixels; the others are only
            // copied, then closed.
            if (chapter == 0) first = image;
            else image.close();
        }

        // The marks are cropped to the size of an open book.
        if (papers.marks() != null) {
            // paint stamps marks over the top-left MARK_WIDTH by MARK_HEIGHT pixels of the paper,
            // so it must be at least that large.
            if (open.width < MARK_WIDTH || open.height < MARK_HEIGHT) {
                first.close();
                throw new IllegalStateException(papers.texture() + " is smaller than an open book");
            }

            open.marks = new int[papers.marks().pictures().size()][MARK_WIDTH * MARK_HEIGHT];
            for (int mark = 0; mark < open.marks.length; mark++) {
                try (var in = minecraft.getResourceManager()
                        .open(papers.marks().pictures().get(mark));
                        var image = NativeImage.read(in)) {
                    // Pictures smaller than the crop leave zeros, which have alpha 0 and are
                    // skipped when stamping.
                    for (int y = 0; y < Math.min(MARK_HEIGHT, image.getHeight()); y++) {
                        for (int x = 0; x < Math.min(MARK_WIDTH, image.getWidth()); x++) {
                            open.marks[mark][y * MARK_WIDTH + x] = image.getPixel(x, y);
                        }
                    }
                } catch (Exception e) {
                    first.close();
                    throw e;
                }
            }
        }

        open.texture = new DynamicTexture(() -> papers.texture().toString(), first);
        // Registering under the book's texture id replaces whatever the texture manager held
        // there.
        minecraft.getTextureManager().register(papers.texture(), open.texture);
        return open;
    }

    /** Rewrites the shown shade from the chapters, then stamps the marks over the two halves. */
    private static void paint(Open open) {
        var image = open.texture.getPixels();
        if (image == null) return;

        // A shade of 1.3 blends sheet 1 toward sheet 2 by 0.3; at the last chapter from and to are
        // the same sheet.
        int from = Mth.clamp((int) open.shown, 0, open.sheets.length - 1);
        int to = Math.min(open.sheets.length - 1, from + 1);
        float blend = Mth.clamp(open.shown - from, 0, 1);

        int[] a = open.sheets[from], b = open.sheets[to];
        for (int y = 0; y < open.height; y++) {
            for (int x = 0; x < open.width; x++) {
                int i = y * open.width + x;
                // A zero blend or equal pixels copy the sheet directly, skipping the color blend.
                int out = blend <= 0 || a[i] == b[i] ? a[i] : ARGB.srgbLerp(blend, a[i], b[i]);
                image.setPixel(x, y, out);
            }
        }

        if (open.marks == null) return;
        for (int side = 0; side < 2; side++) {
            int mark = side == 0 ? open.leftMark : open.rightMark;
            if (mark < 0) continue;

            // Each side takes only its own half of the mark.
            int[] pixels = open.marks[mark];
            for (int y = 0; y < MARK_HEIGHT; y++) {
                // The left side covers x 0 to 135 and the right 136 to 271, so two different
                // pictures meet in the middle.
                for (int x = side * MARK_WIDTH / 2; x < (side + 1) * MARK_WIDTH / 2; x++) {
                    int over = pixels[y * MARK_WIDTH + x];
                    int alpha = ARGB.alpha(over);
                    if (alpha == 0) continue;

                    int under = image.getPixel(x, y);
                    // Opaque pixels replace the paper, partly transparent ones blend by their
                    // alpha. Since the shade was just rewritten, marks never stack across
                    // repaints.
                    image.setPixel(x, y, alpha == 255 ? over : ARGB.srgbLerp(alpha / 255F, under, ARGB.opaque(over)));
                }
            }
        }
    }

    private static final int MARK_WIDTH = 272, MARK_HEIGHT = 180;

}
