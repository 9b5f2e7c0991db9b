/*
 * Draws the machine GUI for a menu, placing everything by the menu's layout and spec. The panel,
 * slot backgrounds, progress arrow, energy bar and tank bars are drawn in the background pass,
 * with tank contents read from the menu's core block entity. The tooltip pass reuses the same
 * rectangles, 8×52 for energy and 16×52 per tank at the layout's tank row, so hover areas match
 * the bars. Bar and tooltip code use positions relative to the panel, offset by leftPos/topPos
 * when drawn.
 */
package com.evbenor.alchyx.client.machine;

import com.evbenor.alchyx.machine.MachineLayout;
import com.evbenor.alchyx.machine.MachineMenu;
import com.evbenor.alchyx.machine.MachineSpec;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import java.text.NumberFormat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Generic screen for any {@link MachineSpec}. Draws the panel, slot grid, progress arrow,
 * and energy / tank bars, sized by the menu's {@link MachineLayout}.
 */
public class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    private static final Identifier SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");
    private static final Identifier ARROW_SPRITE = Identifier.withDefaultNamespace("container/furnace/burn_progress");

    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADOW = 0xFF555555;
    private static final int EDGE = 0xFF000000;
    private static final int SUNKEN_BACK = 0xFF373737;
    private static final int SUNKEN_EDGE = 0xFF8B8B8B;
    private static final int ENERGY_COLOR = 0xFFD8312A;
    private static final int LABEL = 0xFF404040;

    public MachineScreen(MachineMenu menu, Inventory inventory, Component title) {
        // The width comes from the layout, but the height is always 166 pixels.
        super(menu, inventory, title, menu.layout().width, 166);
    }

    @Override
    protected void init() {
        super.init();
        // The inventory label lands one pixel inside the inventory block's edge.
        inventoryLabelX = menu.layout().inventoryX + 1;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        final int x = this.leftPos;
        final int y = this.topPos;
        final int w = this.imageWidth;
        final int h = this.imageHeight;
        final MachineLayout layout = this.menu.layout();
        final MachineSpec spec = this.menu.spec();

        // Vanilla-style panel: black edge, gray fill, white top/left lip, shadow bottom/right.
        graphics.fill(x, y, x + w, y + h, EDGE);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
        // The white lip and the shadow are each 2 pixels thick, drawn inside the 1-pixel black
        // edge.
        graphics.fill(x + 1, y + 1, x + w - 2, y + 3, LIGHT);
        graphics.fill(x + 1, y + 1, x + 3, y + h - 2, LIGHT);
        graphics.fill(x + 3, y + h - 3, x + w - 1, y + h - 1, SHADOW);
        graphics.fill(x + w - 3, y + 3, x + w - 1, y + h - 1, SHADOW);

        for (final Slot slot : this.menu.slots) {
            // A slot's x/y is the top-left of its 16×16 item area, so the 18×18 frame starts one
            // pixel up and to the left.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_SPRITE,
                    x + slot.x - 1, y + slot.y - 1, 18, 18);
        }

        // Arrow trough, then the fill: the same furnace sprite cropped by progress() × 24.
        final int arrowX = x + layout.arrowX, arrowY = y + layout.arrowY;
        // The whole sprite is drawn faintly (0.25) as the empty trough, and the solid fill is
        // drawn over it.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ARROW_SPRITE, arrowX, arrowY, 24, 16, 0.25f);
        // Rounding up makes any nonzero progress show at least one pixel: 0.5 gives 12 px and 0.01
        // gives 1 px.
        final int fill = Mth.ceil(this.menu.progress() * 24f);
        if (fill > 0) {
            // Only the left `fill` columns of the 24×16 sprite, from u = 0, are drawn, so the
            // arrow grows from left to right.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ARROW_SPRITE, 24, 16, 0, 0, arrowX, arrowY, fill, 16);
        }

        final int barY = y + layout.tankY();
        if (layout.energyX >= 0) { // energy bar, red, bottom-up
            final int bx = x + layout.energyX;
            sunken(graphics, bx, barY, 8, 52);
            // A capacity of at least 1 avoids division by zero, and min(1, …) caps an overfull
            // store at the full 52 px. For example, 3,000 / 10,000 gives 15.6, which is truncated
            // to 15 px.
            final long cap = Math.max(1, this.menu.energyCapacity());
            final int level = (int) (52 * Math.min(1d, (double) this.menu.energy() / cap));
            if (level > 0) {
                graphics.fill(bx, barY + 52 - level, bx + 8, barY + 52, ENERGY_COLOR);
            }
        }

        final ScriptedCoreBlockEntity core = this.menu.core();
        // Tank bars, 16 px filled bottom-up; the gradient runs from the fluid color at the
        // surface to a darker shade at the bottom.
        for (int t = 0; t < spec.tanks(); t++) {
            final int tx = x + layout.tankX[t];
            sunken(graphics, tx, barY, 16, 52);
            if (core != null) {
                final int amount = core.getFluidAmount(t);
                // Tank levels round to the nearest pixel, so 4,000 / 16,000 mB gives 13 px.
                final int level = Math.round(52f * Math.min(1f, (float) amount / spec.tankCapacity()));
                if (level > 0) {
                    final int top = barY + 52 - level;
                    final int color = colorOf(core.getFluid(t));
                    graphics.fillGradient(tx, top, tx + 16, barY + 52, color, darker(color));
                }
            }
        }
    }

    /** A recessed 1-px-beveled trough; (x, y, w, h) is the inner fill area, the bevel lies outside it. */
    private static void sunken(final GuiGraphicsExtractor graphics, final int x, final int y, final int w, final int h) {
        // The white fill covers one extra pixel on every side. The gray fill then covers it except
        // the right column and the bottom row, leaving a gray top/left bevel and a white
        // bottom/right bevel around the dark interior.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, LIGHT);
        graphics.fill(x - 1, y - 1, x + w, y + h, SUNKEN_EDGE);
        graphics.fill(x, y, x + w, y + h, SUNKEN_BACK);
    }

    /** A fluid's bar color: fixed colors for vanilla water and lava, otherwise a stable,
     *  light color derived from the fluid's registry key hash. */
    private static int colorOf(final FluidResource fluid) {
        if (fluid.getFluid() == Fluids.WATER) {
            return 0xFF3F76E4;
        }
        if (fluid.getFluid() == Fluids.LAVA) {
            return 0xFFE0661A;
        }
        // Because + binds tighter than <<, and << tighter than |, each channel is 0x40 plus 7 hash
        // bits. So red, green and blue each fall between 0x40 and 0xBF, taken from hash bits 0–6,
        // 8–14 and 16–22.
        final int hash = BuiltInRegistries.FLUID.getKey(fluid.getFluid()).hashCode();
        return 0xFF000000 | 0x40 + (hash & 0x7f) << 16 | 0x40 + (hash >> 8 & 0x7f) << 8 | 0x40 + (hash >> 16 & 0x7f);
    }

    private static int darker(final int color) {
        // Each channel is scaled by 3/4 with integer division, so 0xC0 becomes 0x90, and alpha is
        // set to opaque.
        return 0xFF000000
                | ((color >> 16 & 0xFF) * 3 / 4) << 16
                | ((color >> 8 & 0xFF) * 3 / 4) << 8
                | (color & 0xFF) * 3 / 4;
    }

    /** Tooltips name the resource and state the exact amount: "Water: 4,000 / 16,000 mB",
     *  and over the energy bar, the stored FE. */
    @Override
    protected void extractTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        final MachineLayout layout = this.menu.layout();
        final MachineSpec spec = this.menu.spec();
        // Amounts are formatted with locale digit grouping, for example 16,000.
        final NumberFormat n = NumberFormat.getIntegerInstance();
        // isHovering takes panel-relative coordinates, matching the drawn bar. The energy check
        // comes first and returns, so at most one tooltip is set per frame.
        if (layout.energyX >= 0 && this.isHovering(layout.energyX, layout.tankY(), 8, 52, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                    Component.literal(n.format(this.menu.energy()) + " / " + n.format(this.menu.energyCapacity()) + " FE"),
                    mouseX, mouseY);
            return;
        }
        final ScriptedCoreBlockEntity core = this.menu.core();
        // Without a core there are no tank tooltips, though the energy tooltip above comes from
        // the menu and still works.
        if (core == null) {
            return;
        }
        for (int t = 0; t < spec.tanks(); t++) {
            if (this.isHovering(layout.tankX[t], layout.tankY(), 16, 52, mouseX, mouseY)) {
                final FluidResource fluid = core.getFluid(t);
                // An empty tank is named "Empty" instead of by its fluid's hover name.
                final Component name = fluid.isEmpty() ? Component.literal("Empty") : fluid.getHoverName();
                graphics.setTooltipForNextFrame(Component.empty().append(name)
                        .append(": " + n.format(core.getFluidAmount(t)) + " / " + n.format(spec.tankCapacity()) + " mB"), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // Both labels are drawn flat, without text shadow, in the same gray.
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, LABEL, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, LABEL, false);
    }
}
