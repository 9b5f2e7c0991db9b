package com.evbenor.alchyx.menu;

import com.evbenor.alchyx.upgrade.UpgradeType;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * A slot that holds exactly one machine upgrade of a fixed {@link UpgradeType},
 * backed directly by an {@link ItemStacksResourceHandler}.
 */
public class UpgradeSlot extends ResourceHandlerSlot {
    /** X of the upgrade slot column. */
    public static final int X = 182;
    /** Y of the first slot; the rows step down by {@link #STEP}. */
    public static final int FIRST_Y = 12;
    /** Vertical distance between slots in the row. */
    public static final int STEP = 18;

    private final UpgradeType type;

    public UpgradeSlot(ItemStacksResourceHandler handler, int index, UpgradeType type, int x, int y) {
        // Every write this slot makes is routed to handler.set at the same index.
        super(Objects.requireNonNull(handler),
                (slot, resource, amount) -> handler.set(slot, resource, amount),
                index,
                x,
                y);
        this.type = type;
    }

    public UpgradeType type() {
        return type;
    }

    /**
     * Both overloads return one, so no path can put more than a single upgrade in the slot.
     */
    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }

    /** Adds one slot per entry of {@code types}, top to bottom in column {@link #X}. */
    public static void addAll(Function<Slot, Slot> addSlot, ItemStacksResourceHandler upgrades, List<UpgradeType> types) {
        for (int i = 0; i < types.size(); i++) {
            // Slot i uses handler index i, so types must not outnumber the handler's slots. For
            // example, the third slot sits at y = 12 + 2 * 18 = 48.
            addSlot.apply(new UpgradeSlot(upgrades, i, types.get(i), X, FIRST_Y + i * STEP));
        }
    }
}
