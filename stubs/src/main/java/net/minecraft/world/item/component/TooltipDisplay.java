// Stand-in for the game's TooltipDisplay, holding only what this mod calls.
package net.minecraft.world.item.component;

/** Which parts of a stack's tooltip are shown; the stand-in shows them all. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
