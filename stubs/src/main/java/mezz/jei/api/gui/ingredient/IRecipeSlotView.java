// Stand-in for JEI's IRecipeSlotView: what the stand-in shows of a laid-out slot.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A laid-out slot: its place, role, ingredients (item stacks, fluid stacks) and tooltip lines. */
public interface IRecipeSlotView {
    boolean isOutput();

    int getX();

    int getY();

    List<Object> getIngredients();

    /** The lines the slot's tooltip callbacks add. */
    List<Component> getTooltip();
}
