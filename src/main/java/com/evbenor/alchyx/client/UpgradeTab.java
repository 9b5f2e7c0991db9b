package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.menu.UpgradeMenu;
import com.evbenor.alchyx.menu.UpgradeSlot;
import com.evbenor.alchyx.upgrade.UpgradeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The upgrade tab drawn off the right edge of a menu that has upgrade slots.
 */
public final class UpgradeTab {
    private UpgradeTab() {
    }

    /**
     * Position is given relative to the menu's left and top.
     */
    public static final int X = 175;
    public static final int Y = 5;
    public static final int WIDTH = 29;

    private static final Identifier TEXTURE = AlchyX.id("textures/gui/upgrade_tab.png");

    private static final int TEXTURE_W = 256;
    private static final int TEXTURE_H = 512;
    /**
     * Eight frames of 150 ms loop every 1.2 s. The frames sit side by side, using 8 * 29 = 232
     * pixels of the 256-wide sheet.
     */
    private static final int FRAMES = 8;
    private static final int FRAME_MS = 150;
    /**
     * Y offset of each panel state in the sheet, indexed by visible upgrade slots.
     */
    private static final int[] ROW_OFFSETS = {0, 0, 30, 78, 144, 228};

    /**
     * The frame is 12 pixels plus 18 per slot, so 1 slot gives 30 and 5 give 102. The row offsets
     * stack these heights (30, 30+48=78, 78+66=144, 144+84=228), so changing this formula means
     * changing them too.
     */
    public static int height(int slots) {
        return 12 + 18 * slots;
    }

    /**
     * Visible upgrade slots, capped at 5; 0 if the menu has none.
     */
    private static int slots(AbstractContainerMenu menu) {
        // The cap matches ROW_OFFSETS, which has entries only up to 5. A negative count stays
        // negative and is treated as none.
        return menu instanceof UpgradeMenu u ? Math.min(5, u.upgradeSlotCount()) : 0;
    }

    /**
     * The animated tab body; nothing is drawn for a menu without upgrade slots.
     */
    public static void draw(
            GuiGraphicsExtractor graphics, AbstractContainerMenu menu, int left, int top
    ) {
        int slots = slots(menu);
        if (slots <= 0) {
            return;
        }
        // The frame is taken from the clock, so every tab shows the same frame at once.
        int frame = (int) (Util.getMillis() / FRAME_MS % FRAMES);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE,
                left + X,
                top + Y,
                frame * WIDTH,
                ROW_OFFSETS[slots],
                WIDTH,
                height(slots),
                TEXTURE_W,
                TEXTURE_H
        );
    }

    /**
     * Each empty upgrade slot's emblem, with the upgrade type's name as tooltip on hover.
     */
    public static void hints(
            GuiGraphicsExtractor graphics,
            AbstractContainerMenu menu,
            int left,
            int top,
            int mouseX,
            int mouseY
    ) {
        for (Slot slot : menu.slots) {
            if (slot instanceof UpgradeSlot upgrade && !slot.hasItem()) {
                UpgradeType type = upgrade.type();
                int x = left + slot.x;
                int y = top + slot.y;
                graphics.blit(RenderPipelines.GUI_TEXTURED, type.emblem().texture(), x, y,
                        type.emblem().u(), type.emblem().v(), 16, 16, 256, 256);
                // Hover covers the 16x16 emblem, including its left and top edges and excluding
                // its right and bottom edges.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    // Without a translation, the path of the type id is shown.
                    graphics.setTooltipForNextFrame(Component.translatableWithFallback(
                            type.translationKey(), type.id().getPath()), mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Whether the mouse is over the tab; never for a menu without upgrade slots.
     */
    public static boolean contains(
            AbstractContainerMenu menu, double mouseX, double mouseY, int left, int top
    ) {
        int slots = slots(menu);
        if (slots <= 0) {
            return false;
        }
        double x = mouseX - left - X;
        double y = mouseY - top - Y;
        return x >= 0 && y >= 0 && x < WIDTH && y < height(slots);
    }

    /**
     * The tab's footprint, at least one slot tall.
     */
    public static Rect2i area(AbstractContainerMenu menu, int left, int top) {
        // Unlike contains, this is non-empty even for a menu with no upgrade slots, since
        // height(1) = 30.
        return new Rect2i(left + X, top + Y, WIDTH, height(Math.max(1, slots(menu))));
    }
}
