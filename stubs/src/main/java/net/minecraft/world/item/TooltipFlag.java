// Stand-in for the game's TooltipFlag, holding only what this mod calls.
package net.minecraft.world.item;

/** Whether a tooltip shows the advanced (F3+H) lines. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
