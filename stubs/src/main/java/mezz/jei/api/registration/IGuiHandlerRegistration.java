// Stand-in for JEI's IGuiHandlerRegistration, holding only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Takes handlers that tell JEI about screens. */
public interface IGuiHandlerRegistration {
    /** A handler for every screen of the class or a subclass of it. */
    <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<?> handler);
}
