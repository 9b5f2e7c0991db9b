// Stand-in for JEI's IGuiHelper, holding only what this mod calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.level.ItemLike;

/** Makes drawables for categories. */
public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);
}
