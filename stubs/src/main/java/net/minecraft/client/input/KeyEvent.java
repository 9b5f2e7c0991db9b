// Stand-in for the game's KeyEvent, holding only what this mod calls.
package net.minecraft.client.input;

/** A key pressed while a screen is open, by its GLFW key code. */
public record KeyEvent(int key) {
}
