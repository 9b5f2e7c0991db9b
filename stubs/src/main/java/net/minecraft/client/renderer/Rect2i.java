// Stand-in for the game's Rect2i, holding only what this mod calls.
package net.minecraft.client.renderer;

/** A rectangle of the screen in GUI pixels: its top left corner and its size. */
public record Rect2i(int x, int y, int width, int height) {
}
