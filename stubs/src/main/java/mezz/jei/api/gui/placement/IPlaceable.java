// Stand-in for JEI's IPlaceable, holding only what this mod calls.
package mezz.jei.api.gui.placement;

/** A widget that can be put at a place in the category's coordinates. */
public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
