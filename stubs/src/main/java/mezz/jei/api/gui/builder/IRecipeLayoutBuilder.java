// Stand-in for JEI's IRecipeLayoutBuilder, holding only what this mod calls.
package mezz.jei.api.gui.builder;

/** Where a category places a recipe's slots, in the category's coordinates. */
public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);
}
