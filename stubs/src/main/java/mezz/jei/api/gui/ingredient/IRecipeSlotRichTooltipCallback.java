// Stand-in for JEI's IRecipeSlotRichTooltipCallback, holding only what this mod calls.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

/** Adds lines to a slot's tooltip. */
@FunctionalInterface
public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView slot, ITooltipBuilder tooltip);
}
