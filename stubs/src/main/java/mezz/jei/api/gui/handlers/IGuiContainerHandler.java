// Stand-in for JEI's IGuiContainerHandler, holding only what this mod calls.
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

/** Tells JEI about a kind of screen. */
public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** Areas the screen draws outside its panel, which JEI's overlays keep clear of. */
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }
}
