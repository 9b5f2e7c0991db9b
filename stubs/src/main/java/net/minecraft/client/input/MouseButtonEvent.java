// Stand-in for the game's MouseButtonEvent, holding only what this mod calls.
package net.minecraft.client.input;

/** A mouse button pressed at a point of the screen, in GUI pixels; button 0 is the left one, 1 the right. */
public record MouseButtonEvent(double x, double y, int button) {
}
