// Stand-in for the game's ItemLike, holding only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something with an item form: an item, or a block. */
public interface ItemLike {
    Item asItem();
}
