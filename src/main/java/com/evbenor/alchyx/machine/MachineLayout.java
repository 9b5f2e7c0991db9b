package com.evbenor.alchyx.machine;

/**
 * Positions every element of a machine GUI deterministically.
 *
 * <p>All machines share one panel design — fluid tanks on the left, input slots,
 * a process arrow, output slots, fluid tanks on the right. The panel grows to fit
 * its contents and the composition is centered, so a machine with two item inputs
 * and no outputs does not leave a dead band where the outputs would have been.
 */
public final class MachineLayout {
    /** Top edge of the slot band, below the title strip. */
    public static final int TOP = 17;
    /** Height of the slot band between the title strip and the inventory. */
    public static final int AREA_HEIGHT = 54;

    // Shared element metrics.
    public static final int TANK_W = 16;
    public static final int TANK_H = 52;
    public static final int ENERGY_W = 8;
    public static final int ARROW_W = 24;
    public static final int ARROW_H = 16;

    private static final int GAP = 6;
    private static final int SLOT = 18;

    /** Panel width actually used by this machine. */
    public final int width;

    /** Left edge of the energy bar, or -1 when the machine uses no energy. */
    public final int energyX;
    /** Left edge of each tank (inputs first, then outputs). */
    public final int[] tankX;
    /** One entry per machine slot; inputs first, then outputs. */
    public final int[] slotX;
    public final int[] slotY;
    public final int arrowX;
    public final int arrowY;
    /** Left edge of the player inventory (nine columns of 18px). */
    public final int inventoryX;

    public MachineLayout(MachineSpec spec) {
        // Each side's grid is one to three columns wide. For example, 5 inputs give 3 columns over
        // 2 rows. An empty side still counts one column, so placeGrid never divides by zero.
        int inCols = Math.min(3, Math.max(1, spec.itemInputs()));
        int outCols = Math.min(3, Math.max(1, spec.itemOutputs()));

        // Two passes: measure the content, then center it inside the panel.
        int x = 0;
        int energy = -1;
        if (spec.usesEnergy()) {
            energy = x;
            x += ENERGY_W + GAP;
        }
        int[] tanks = new int[spec.tanks()];
        for (int t = 0; t < spec.fluidInputs(); t++) {
            tanks[t] = x;
            x += TANK_W + GAP;
        }
        int inX = x;
        // A side with no slots takes no width, so the arrow moves up against whatever precedes it.
        if (spec.itemInputs() > 0) x += inCols * SLOT + GAP;
        int arrow = x;
        x += ARROW_W + GAP;
        int outX = x;
        if (spec.itemOutputs() > 0) x += outCols * SLOT + GAP;
        for (int t = spec.fluidInputs(); t < spec.tanks(); t++) {
            tanks[t] = x;
            x += TANK_W + GAP;
        }
        // Drops the trailing GAP that the last element added.
        int contentWidth = x - GAP;

        // The panel is never narrower than 176, the vanilla inventory width. Wider content gets an
        // 8px margin on each side. For example, content 100 wide gives width 176 and offset 38.
        width = Math.max(176, contentWidth + 16);
        int offset = (width - contentWidth) / 2;

        this.energyX = energy < 0 ? -1 : energy + offset;
        for (int t = 0; t < tanks.length; t++) tanks[t] += offset;
        this.tankX = tanks;
        this.arrowX = arrow + offset;
        // Centres the 16px arrow in the band: 17 + (54 - 16) / 2 = 36.
        this.arrowY = TOP + (AREA_HEIGHT - ARROW_H) / 2;

        int slots = spec.itemSlots();
        this.slotX = new int[slots];
        this.slotY = new int[slots];
        placeGrid(0, spec.itemInputs(), inCols, inX + offset);
        placeGrid(spec.itemInputs(), spec.itemOutputs(), outCols, outX + offset);

        // With width 176 this gives (176 - 162) / 2 = 7, and the menu adds 1.
        this.inventoryX = (width - 9 * SLOT) / 2;
    }

    /** Fills one side of the item band, rows centered vertically. */
    private void placeGrid(int first, int count, int cols, int left) {
        // Rounds the row count up: 5 items in 3 columns make 2 rows, and 0 items make 0 rows.
        int rows = (count + cols - 1) / Math.max(1, cols);
        int top = TOP + (AREA_HEIGHT - rows * SLOT) / 2;
        for (int i = 0; i < count; i++) {
            // The +1 puts the item inside the slot's 1px frame.
            slotX[first + i] = left + (i % cols) * SLOT + 1;
            slotY[first + i] = top + (i / cols) * SLOT + 1;
        }
    }

    public int tankY() { return TOP + 1; }
}
