// Stand-in for JEI's IFocusGroup, holding only what this mod calls (nothing: the stand-in lays out unfocused).
package mezz.jei.api.recipe;

/** What the player looks up (an ingredient as input or output); a recipe layout may honour it. */
public interface IFocusGroup {
}
