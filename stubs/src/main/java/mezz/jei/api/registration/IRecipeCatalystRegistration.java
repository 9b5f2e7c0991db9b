// Stand-in for JEI's IRecipeCatalystRegistration, holding only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.level.ItemLike;

/** Takes the items (crafting stations) that make a recipe type's recipes. */
public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations);
}
