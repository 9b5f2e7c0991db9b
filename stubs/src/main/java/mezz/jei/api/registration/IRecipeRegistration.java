// Stand-in for JEI's IRecipeRegistration, holding only what this mod calls.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;

/** Takes the plugins' recipes, by recipe type. */
public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes);
}
