// Stand-in for JEI's IRecipeCategory, holding only what this mod calls and what JEI reads from it.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A tab of JEI's recipe view: how the recipes of one type are laid out and drawn. */
public interface IRecipeCategory<T> {
    IRecipeType<T> getRecipeType();

    Component getTitle();

    @Nullable IDrawable getIcon();

    int getWidth();

    int getHeight();

    /** Places the recipe's slots. */
    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Adds widgets such as the arrow. */
    default void createRecipeExtras(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses) {
    }

    /** Draws over the laid-out recipe, in the category's own coordinates. */
    default void draw(T recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
    }
}
