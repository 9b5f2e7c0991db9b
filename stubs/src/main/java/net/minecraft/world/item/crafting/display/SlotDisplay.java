// Stand-in for the game's SlotDisplay, holding only what this mod calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;

/** What a recipe viewer shows in a slot. */
public interface SlotDisplay {
    /** One stack. */
    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
    }

    /** Several displays, cycled through. */
    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
    }
}
