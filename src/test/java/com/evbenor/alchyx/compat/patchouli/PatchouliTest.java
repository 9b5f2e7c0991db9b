/*
 * Covers the Patchouli integration with three tests. Patterns that reach the client are registered
 * as Patchouli multiblocks, and the multiblock page type is replaced by FittedMultiblockPage.
 * Opening a book entry reports it once per connection, which grants the read criterion of each
 * advancement that asks for it. A book registered with BookPapers takes its colours from the ink
 * of the chapter being shown and fades its paper texture toward the new chapter's paper over
 * ticks.
 */
package com.evbenor.alchyx.compat.patchouli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.client.BookPapers;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.api.IStateMatcher;
import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.ClientBookRegistry;
import vazkii.patchouli.client.book.gui.GuiBookCategory;
import vazkii.patchouli.client.book.gui.GuiBookEntry;
import vazkii.patchouli.common.book.Book;

/** JOBS.md 18: multiblock pages, entry-read advancements and book papers. */
class PatchouliTest {
    /**
     * This pack supplies the test guide, its read advancements and its paper textures.
     */
    private static final Path PACK = Path.of("src/test/resources/packs/patchouli");

    @Test
    void patternsReceivedByTheClientBecomeMultiblocksOnTheFittedPage() {
        TestGame.start(TestGame.EXAMPLE);
        IMultiblock altar = PatchouliAPI.get().getMultiblock(Identifier.parse("example:altar"));
        assertEquals(Identifier.parse("example:altar"), altar.getId());
        // The 3 by 2 by 3 size gives 18 cells. Air cells are kept, and they have no displayed
        // state.
        assertEquals(new Vec3i(3, 2, 3), altar.getSize());
        Map<BlockPos, IStateMatcher> cells = altar.cells();
        assertEquals(18, cells.size());
        assertEquals(4, cells.values().stream().filter(cell -> cell.getDisplayedState() == null).count(), "air cells are kept");
        // BlockPos.ZERO is the core's cell, which matches gold. The view offset of (0, -1, 0) puts
        // the base layer one below it.
        assertSame(Blocks.GOLD_BLOCK, cells.get(BlockPos.ZERO).getDisplayedState().getBlock());
        assertTrue(cells.get(BlockPos.ZERO).getStatePredicate().test(Blocks.GOLD_BLOCK.defaultBlockState()));
        assertEquals(new Vec3i(0, -1, 0), altar.getViewOffset());
        // The multiblock page id now maps to the fitted page class.
        assertSame(FittedMultiblockPage.class, ClientBookRegistry.INSTANCE.pageTypes.get(Identifier.parse("patchouli:multiblock")));
    }

    @Test
    void anOpenedEntryIsReportedOncePerConnectionAndAwardsItsCriterion() {
        TestGame game = TestGame.start(PACK);
        AdvancementHolder kiln = advancement(game, "test:read_kiln"), press = advancement(game, "test:read_press");
        Book book = new Book(Identifier.parse("test:guide"));
        BookEntry entry = new BookEntry(Identifier.parse("test:kiln"), new BookCategory(Identifier.parse("test:machines"), null));
        game.minecraft.setScreen(new GuiBookEntry(book, entry));
        PlayerAdvancements done = game.player.getAdvancements();
        // revoke returns true only when the criterion was granted, so it doubles as the check. It
        // also undoes the grant for the next open.
        assertTrue(done.revoke(kiln, "read:test:kiln"));
        assertFalse(done.revoke(kiln, "read:test:press"));
        // Only the kiln entry was opened, so no press criterion was granted on either advancement.
        assertFalse(done.revoke(press, "read:test:press"));

        game.minecraft.setScreen(new GuiBookEntry(book, entry));
        // The repeat open on the same connection sends nothing, so the criterion revoked above
        // stays off.
        assertFalse(done.revoke(kiln, "read:test:kiln"), "already reported on this connection");
        // Rejoining gives a new connection and a new server player, so the same entry is reported
        // again.
        var rejoined = game.minecraft.joinWorld((IntegratedServer) game.server, "Tester");
        game.minecraft.setScreen(new GuiBookEntry(book, entry));
        assertTrue(rejoined.getAdvancements().revoke(kiln, "read:test:kiln"));
    }

    private static AdvancementHolder advancement(TestGame game, String id) {
        // Looks the advancement up by id among the server's advancements. A missing id throws.
        return game.server.getAdvancements().getAllAdvancements().stream()
                .filter(holder -> holder.id().equals(Identifier.parse(id))).findFirst().orElseThrow();
    }

    @Test
    void aRegisteredBookTakesItsChaptersInkAndFadesItsPaperTickByTick() {
        TestGame game = TestGame.start(PACK);
        Identifier id = Identifier.parse("test:papered"), paper = Identifier.parse("test:textures/paper/machines.png");
        // Registers two chapters, each with its own paper texture and ink of five values. The last
        // argument is passed as null.
        BookPapers.register(id, List.of("machines", "lore"), List.of(paper, Identifier.parse("test:textures/paper/lore.png")),
                List.of(new BookPapers.Ink(1, 2, 3, 4, 5), new BookPapers.Ink(6, 7, 8, 9, 10)), null);
        Book book = new Book(id);
        game.minecraft.setScreen(new GuiBookCategory(book, new BookCategory(Identifier.parse("test:machines"), null)));
        // On the machines chapter, nameplateColor is 3, the third value of ink (1, 2, 3, 4, 5).
        assertEquals(3, book.nameplateColor);
        game.tick(1);
        NativeImage pixels = game.minecraft.getTextureManager().getTexture(paper).getPixels();
        // After one tick, the machines paper texture holds its first colour at pixel 0, 0. Later
        // reads use the same pixels object.
        assertEquals(0xFFC08040, pixels.getPixel(0, 0));

        // An entry of a sub-category is in its parent's chapter.
        BookCategory old = new BookCategory(Identifier.parse("test:lore/old"), new BookCategory(Identifier.parse("test:lore"), null));
        game.minecraft.setScreen(new GuiBookEntry(book, new BookEntry(Identifier.parse("test:tale"), old)));
        // The lore ink is (6, 7, 8, 9, 10): textColor takes its first value, 6, and linkHoverColor
        // its fifth, 10.
        assertEquals(6, book.textColor);
        assertEquals(10, book.linkHoverColor);
        game.tick(1);
        // One tick into the fade, the pixel is 0.1 of the way from the machines colour to the lore
        // colour.
        assertEquals(ARGB.srgbLerp(0.1F, 0xFFC08040, 0xFF4080C0), pixels.getPixel(0, 0));
        game.tick(9);
        // Nine more ticks bring the fade to 1.0, so it completes ten ticks after the chapter
        // changed.
        assertEquals(0xFF4080C0, pixels.getPixel(0, 0));
    }
}
