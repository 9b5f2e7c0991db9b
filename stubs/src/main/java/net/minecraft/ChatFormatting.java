// Stand-in for the game's ChatFormatting, holding only what this mod calls.
package net.minecraft;

/** Text colours. */
public enum ChatFormatting {
    DARK_GRAY, DARK_PURPLE, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, YELLOW, WHITE, AQUA
}
