/*
 * Builds the item menu for a data-driven machine: machine slots come first, at positions
 * MachineLayout computes from the core's spec, then the 36 standard player inventory slots, then
 * the synced data slots. On the server the caller passes the machine's live handler, so slot edits
 * reach the machine directly. On the client a local handler of the same shape is created and
 * filled by menu sync. The progress and energy readers decode the synced shorts, and shift-click
 * moves stacks into the machine inputs inside a transaction or out to the player inventory.
 */
package com.evbenor.alchyx.machine;

import com.evbenor.alchyx.menu.CoreMenu;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Container menu shared by every data-driven machine. Machine slots are
 * backed by the core's {@link ItemStacksResourceHandler}.
 *
 * <p><b>Synced data</b> — a flat {@link net.minecraft.world.inventory.ContainerData}
 * of six shorts: progress, time, energy (two shorts), capacity (two shorts).
 * Energy does not fit one signed short, so it is split and reassembled unsigned.
 *
 * <p><b>Client construction</b> reads the core position from the
 * {@link RegistryFriendlyByteBuf} and looks up the block entity there.
 */
public class MachineMenu extends AbstractContainerMenu implements CoreMenu {
    private final MachineSpec spec;
    private final MachineLayout layout;
    private final ItemStacksResourceHandler items;
    private final ContainerData data;
    private final @Nullable ScriptedCoreBlockEntity core;
    private final boolean server;

    /** Client-side factory entry point. */
    public MachineMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Reads the core position the server wrote. If the block entity there is not a
        // ScriptedCoreBlockEntity, core becomes null; passing a null handler marks this menu as
        // client-side.
        this(containerId, playerInventory,
                playerInventory.player.level().getBlockEntity(extraData.readBlockPos())
                        instanceof ScriptedCoreBlockEntity be ? be : null,
                null, new SimpleContainerData(ScriptedCoreBlockEntity.DATA_COUNT));
    }

    /**
     * Full constructor. Server callers pass the live handler; on the client the
     * menu creates a local one.
     */
    public MachineMenu(int containerId, Inventory playerInventory,
                       @Nullable ScriptedCoreBlockEntity core,
                       @Nullable ItemStacksResourceHandler items, ContainerData data) {
        super(AlchyXRegistries.MACHINE_MENU.get(), containerId);
        this.core = core;
        // Side is inferred from whether a handler was supplied, not from the level, so the client
        // constructor always yields server == false.
        this.server = items != null;
        // Without a core the menu falls back to a spec with zero item slots, no tanks and no
        // energy, so only the player inventory slots get added.
        this.spec = core != null ? core.getSpec() : new MachineSpec(
                Identifier.withDefaultNamespace("air"),
                Identifier.withDefaultNamespace("air"),
                0, 0, 0, 0, 1, 0, 0);
        this.layout = new MachineLayout(spec);
        // The local handler's change callback does nothing, since client-side edits have no
        // machine to notify.
        this.items = items != null ? items
                : ScriptedCoreBlockEntity.createItems(spec, () -> {});
        this.data = data;

        for (int i = 0; i < spec.itemSlots(); i++) {
            // Captured into a local so the setter lambda writes straight into the same handler the
            // slot reads from.
            final ItemStacksResourceHandler stacksHandler = this.items;
            addSlot(new ResourceHandlerSlot(this.items,
                    (index, resource, amount) -> stacksHandler.set(index, resource, amount),
                    i, layout.slotX[i], layout.slotY[i]));
        }
        // The +1 offsets by the slot frame's border, matching the +1 placeGrid applies to machine
        // slots; the inventory row sits at a fixed y of 84.
        addStandardInventorySlots(playerInventory, layout.inventoryX + 1, 84);
        // Data slots are added after every item slot, so they never shift item slot indices.
        addDataSlots(data);
    }

    public MachineSpec spec() { return spec; }

    public MachineLayout layout() { return layout; }

    public @Nullable ScriptedCoreBlockEntity core() { return core; }

    @Override
    public @Nullable BlockPos getCorePos() {
        return core != null ? core.getBlockPos() : null;
    }

    /** Crafting progress in [0,1]. */
    public float progress() {
        // Index 0 holds elapsed ticks and index 1 the recipe length; for example 50 of 200 gives
        // 0.25. A total of zero or less yields 0, and overshoot is clamped to 1.
        int total = data.get(1);
        return total <= 0 ? 0f : Math.min(1f, (float) data.get(0) / total);
    }

    public long energy() {
        // Index 2 carries the low 16 bits and index 3 the high 16. Masking with 0xFFFF undoes the
        // sign extension of each short, so a low of -1 (65535) and a high of 1 give 131071.
        return (data.get(2) & 0xFFFFL) | ((data.get(3) & 0xFFFFL) << 16);
    }

    public long energyCapacity() {
        return (data.get(4) & 0xFFFFL) | ((data.get(5) & 0xFFFFL) << 16);
    }

    @Override
    public boolean stillValid(Player player) {
        // Client menus and menus without a core always stay open; only a server menu with a core
        // asks the block entity.
        return !server || core == null || core.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int machineSlots = spec.itemSlots();
        // Indices at or past the machine slot count belong to the player inventory.
        if (index >= machineSlots) {
            // Player inventory: offer the stack to the machine's inputs.
            int moved = 0;
            // Offers the stack to each input slot in order until all of it is placed. If nothing
            // fits, the method returns before commit, so the root transaction is discarded and the
            // handler is left unchanged.
            try (Transaction tx = Transaction.openRoot()) {
                for (int i = 0; i < spec.itemInputs() && moved < stack.getCount(); i++) {
                    moved += items.insert(i, ItemResource.of(stack), stack.getCount() - moved, tx);
                }
                if (moved == 0) return ItemStack.EMPTY;
                tx.commit();
            }
            // The source stack shrinks only after commit, by exactly the amount the handler
            // accepted.
            stack.shrink(moved);
        } else if (!moveItemStackTo(stack, machineSlots, machineSlots + 36, true)) {
            return ItemStack.EMPTY;
        }
        // Writes the leftover back, or empty when the whole stack moved.
        slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }
}
