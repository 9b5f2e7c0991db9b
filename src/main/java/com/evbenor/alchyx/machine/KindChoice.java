package com.evbenor.alchyx.machine;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A block entity that offers a set of item kinds to turn on or off, shown by
 * {@link com.evbenor.alchyx.menu.ChoiceMenu}. An addon's core implements it (a
 * {@link com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity}, so the menu can check reach),
 * opens the menu with its position in the extra data, and registers its own menu type and screen.
 * The server changes its state through {@link #toggle}, {@link #turnDial} and {@link #button}; the
 * client only reads it.
 */
public interface KindChoice {

    /**
     * The kinds on offer, in grid order. The same list instance while it does not change: the
     * screen compares it by identity.
     */
    List<Item> offered();

    /** Whether {@code kind} is turned on. */
    boolean chosen(Item kind);

    /** What "on" is called for this choice, e.g. "Wanted". */
    String chosenLabel();

    /** A warning about {@code kind}, or null when there is none. */
    @Nullable String warning(Item kind);

    /** The odds lines for {@code kind}, one per line, possibly none. */
    List<String> odds(Item kind);

    /** The dial's text, or null when this choice has no dial. */
    @Nullable String dial();

    /** Lines shown below the grid. */
    List<String> notes();

    /** Turns the dial by {@code step}. Server side. */
    void turnDial(int step);

    /** Flips the offer at {@code index} of {@link #offered()}. Server side. */
    void toggle(int index);

    /** A button of the choice's own, with the stack the player carries. Server side. */
    void button(Player player, int id, ItemStack carried);
}
