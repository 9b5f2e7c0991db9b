// Stand-in for JEI's AbstractRecipeCategory, holding only what this mod calls.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A category that keeps its type, title, icon and size. */
public abstract class AbstractRecipeCategory<T> implements IRecipeCategory<T> {
    private final IRecipeType<T> recipeType;
    private final Component title;
    private final @Nullable IDrawable icon;
    private final int width;
    private final int height;

    protected AbstractRecipeCategory(IRecipeType<T> recipeType, Component title, @Nullable IDrawable icon, int width, int height) {
        this.recipeType = recipeType;
        this.title = title;
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    @Override
    public IRecipeType<T> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public @Nullable IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
