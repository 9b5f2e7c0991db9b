// Stand-in for JEI's IDrawable, holding only what this mod calls (nothing: the stand-in draws no pixels).
package mezz.jei.api.gui.drawable;

/** Something JEI draws, such as a category's icon. */
public interface IDrawable {
}
