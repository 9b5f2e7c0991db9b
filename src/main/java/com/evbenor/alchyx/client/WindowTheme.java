package com.evbenor.alchyx.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The HUD-window vocabulary, in pixels, drawn in <b>immediate mode</b>: the housing is blitted from
 * two sheets, and the thin outlines and wells are filled each frame.
 */
public record WindowTheme(
        int frame, // outlines; also tints the wells
        int panel,
        int line,
        int text,
        int faint,
        int warn,
        int accent,
        Identifier panelSheet,
        Identifier bandSheet) {

    /** Width of the border band, in pixels. */
    private static final int BAND = 5;

    /**
     * These are the texture sizes passed to every blit. Source regions use the same offsets the
     * window is drawn at, so both sheets are laid out at window scale.
     */
    private static final int SHEET_WIDE = 256;
    private static final int SHEET_HIGH = 512;

    /**
     * This is the accent's RGB with the given alpha. & binds before |, so the accent's own alpha
     * is dropped. 0x70 is 112 of 255.
     */
    private int dim(int alpha) {
        return accent & 0x00FFFFFF | (alpha << 24);
    }

    /**
     * The window housing: the panel sheet, the band border around it, two outlines with accent
     * marks at the inner corners, the header well and the header icon, if any.
     */
    public void back(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int wide,
            int high,
            int headerBottom,
            ItemStack icon) {
        // Panel fill, then the band's top, bottom, left and right strips.
        graphics.blit(RenderPipelines.GUI_TEXTURED, panelSheet,
                x, y, 0.0F, 0.0F, wide, high, SHEET_WIDE, SHEET_HIGH);
        // Each strip reads the band sheet at the offset where it is drawn. The bottom strip reads
        // row high - BAND, so its source moves with the window's height.
        graphics.blit(RenderPipelines.GUI_TEXTURED, bandSheet,
                x, y, 0.0F, 0.0F, wide, BAND, SHEET_WIDE, SHEET_HIGH);
        graphics.blit(RenderPipelines.GUI_TEXTURED, bandSheet,
                x, y + high - BAND, 0.0F, high - BAND, wide, BAND, SHEET_WIDE, SHEET_HIGH);
        // The side strips span only between the top and bottom strips, so no band pixel is blitted
        // twice.
        graphics.blit(RenderPipelines.GUI_TEXTURED, bandSheet,
                x, y + BAND, 0.0F, BAND, BAND, high - 2 * BAND, SHEET_WIDE, SHEET_HIGH);
        graphics.blit(RenderPipelines.GUI_TEXTURED, bandSheet,
                x + wide - BAND, y + BAND, wide - BAND, BAND, BAND, high - 2 * BAND, SHEET_WIDE, SHEET_HIGH);
        int hairline = frame;
        outline(graphics, x, y, x + wide, y + high, hairline);
        // The inner outline hugs the band from inside.
        outline(graphics, x + BAND - 1, y + BAND - 1, x + wide - BAND + 1, y + high - BAND + 1,
                hairline);
        // The marks sit on the first pixel inside the band at each corner: x + BAND on the left, x
        // + wide - BAND - 1 on the right.
        for (int cx : new int[]{x + BAND, x + wide - BAND - 1}) {
            for (int cy : new int[]{y + BAND, y + high - BAND - 1}) {
                graphics.fill(cx, cy, cx + 1, cy + 1, accent);
                // The dim arms also cover the centre pixel, blending over the accent drawn first.
                graphics.fill(cx - 1, cy, cx + 2, cy + 1, dim(0x70));
                graphics.fill(cx, cy - 1, cx + 1, cy + 2, dim(0x70));
            }
        }
        // The header content sits in a well inside the band.
        well(graphics, x + BAND + 1, y + BAND, x + wide - BAND - 1, y + headerBottom);
        // 16px icon, centred in the header but never above the window's top.
        if (!icon.isEmpty()) {
            // This centres the icon between BAND and headerBottom. With headerBottom 27, (27 + 5 -
            // 16) / 2 = 8, so the icon takes rows 8..23. Headers shorter than 11 pixels clamp to
            // 0.
            graphics.item(icon, x + BAND + 1, y + Math.max(0, (headerBottom + BAND - 16) / 2));
        }
    }

    /**
     * A well: an inset field filled with a mostly opaque frame colour and outlined in dim accent.
     */
    public void well(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        // Alpha 0xEC is 236 of 255.
        graphics.fill(left, top, right, bottom, (frame & 0x00FFFFFF) | 0xEC000000);
        outline(graphics, left, top, right, bottom, dim(0x8C));
    }

    private static void outline(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int color) {
        // Right and bottom are exclusive. The side fills skip the top and bottom rows, so with a
        // translucent colour no corner pixel is filled twice.
        graphics.fill(left, top, right, top + 1, color);
        graphics.fill(left, bottom - 1, right, bottom, color);
        graphics.fill(left, top + 1, left + 1, bottom - 1, color);
        graphics.fill(right - 1, top + 1, right, bottom - 1, color);
    }
}
