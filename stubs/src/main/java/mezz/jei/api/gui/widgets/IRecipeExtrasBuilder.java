// Stand-in for JEI's IRecipeExtrasBuilder, holding only what this mod calls.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

/** Adds widgets to a laid-out recipe. */
public interface IRecipeExtrasBuilder {
    /** The arrow from inputs to outputs. */
    IPlaceable<?> addRecipeArrowWidget();
}
