// Stand-in for JEI's IRecipeSlotBuilder, holding only what this mod calls.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** One slot of a recipe: the ingredients it cycles through, its look and tooltip. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder add(ItemStack stack);

    /** A fluid, amount in millibuckets. */
    IRecipeSlotBuilder add(Fluid fluid, long amount);

    IRecipeSlotBuilder setStandardSlotBackground();

    /** Draws fluids as a gauge filled in proportion to {@code capacity}. */
    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);

    IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback);
}
