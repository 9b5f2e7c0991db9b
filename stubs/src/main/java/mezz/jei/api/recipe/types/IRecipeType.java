// Stand-in for JEI's IRecipeType, holding only what this mod calls.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

/** A kind of recipe JEI shows, by id and recipe class; two made from the same values are equal. */
public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();

    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new Of<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    /** The stand-in's recipe type: a record, so that equal values make equal types. */
    record Of<T>(Identifier getUid, Class<? extends T> getRecipeClass) implements IRecipeType<T> {
    }
}
