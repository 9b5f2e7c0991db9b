package com.evbenor.alchyx.menu;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.machine.KindChoice;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Menu shared by every {@link KindChoice}: resolves the open position to the choice and
 * exposes it to the screen. Clicks arrive through the vanilla button channel: an offer
 * index toggles that offer, {@link #DIAL} + i turns the dial by {@link #DIAL_STEPS}[i],
 * any other id goes to the choice's own button handler. On the client the choice is null
 * when the block entity isn't there.
 */
public class ChoiceMenu extends AbstractContainerMenu {

    /** Button id base for the dial: {@code DIAL + i} means {@code DIAL_STEPS[i]}. */
    public static final int DIAL = 10_000;
    /** Relative steps the dial can turn by. */
    public static final int[] DIAL_STEPS = {-8, -1, 1, 8};

    private final @Nullable KindChoice choice;
    private final boolean server;

    /** Client instantiation: resolve the BE the menu extra-data points at. */
    public ChoiceMenu(MenuType<?> menuType, int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The position is read from the extra data even when no KindChoice sits there, so the
        // buffer is always consumed. A missing or different block entity leaves the choice null.
        this(menuType, containerId, inventory.player.level().getBlockEntity(data.readBlockPos()) instanceof KindChoice be ? be : null, false);
    }

    /** Server instantiation: the block entity opened the menu itself. */
    public ChoiceMenu(MenuType<?> menuType, int containerId, Inventory inventory, KindChoice choice) {
        this(menuType, containerId, choice, true);
    }

    private ChoiceMenu(MenuType<?> menuType, int containerId, @Nullable KindChoice choice, boolean server) {
        super(menuType, containerId);
        this.choice = choice;
        this.server = server;
    }

    /** The offering BE, null on the client when it couldn't be resolved. */
    public @Nullable KindChoice choice() {
        return choice;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // The client and an unresolved choice do nothing and report the click as unhandled. The
        // dial range is tested before the offer range, so button 10003 always turns the dial by
        // DIAL_STEPS[3] = 8, whatever the offer count.
        if (!server || choice == null) return false;
        // The dial has its own id range above the offers.
        if (button >= DIAL && button < DIAL + DIAL_STEPS.length) choice.turnDial(DIAL_STEPS[button - DIAL]);
        // An offer index toggles that offer.
        else if (button >= 0 && button < choice.offered().size()) choice.toggle(button);
        // Anything else is the kind's own command, with the carried stack passed along.
        else choice.button(player, button, getCarried());
        // Any button reaching this point counts as handled, including ids the kind's own handler
        // ignores.
        return true;
    }

    /**
     * The client never closes the menu through this check. On the server a choice that isn't a
     * MultiblockCoreBlockEntity fails the pattern, which closes the menu.
     */
    @Override
    public boolean stillValid(Player player) {
        // Only the server checks; there the choice must be a live core within reach.
        return !server
                || choice instanceof MultiblockCoreBlockEntity be && (!be.isRemoved() && be.withinReach(player));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so shift-clicks have nothing to move, and EMPTY ends the
        // quick-move loop.
        return ItemStack.EMPTY;
    }
}
