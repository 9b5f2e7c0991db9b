// Stand-in for the game's GuiGraphicsExtractor: screens draw through it; the stand-in draws nothing.
package net.minecraft.client.gui;

/** What a screen draws into. */
public class GuiGraphicsExtractor {
}
