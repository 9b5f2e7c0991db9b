// Stand-in for the game's ItemDisplayContext, holding only what this mod calls.
package net.minecraft.world.item;

/** Where an item is drawn (the stand-in draws nothing). */
public enum ItemDisplayContext {
    NONE, GROUND
}
