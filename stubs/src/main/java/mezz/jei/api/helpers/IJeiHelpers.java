// Stand-in for JEI's IJeiHelpers, holding only what this mod calls.
package mezz.jei.api.helpers;

/** JEI's helpers for plugins. */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
