// Stand-in for the game's GuiGraphicsExtractor: screens and HUD layers draw through it. The stand-in
// draws no pixels; it keeps the text drawn and the tooltip set in the frame, the traces of a screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/** What a screen or a HUD layer draws into, one per frame, sized in GUI pixels. */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** The text drawn this frame, in order. */
    public final List<String> texts = new ArrayList<>();
    /** The tooltip the frame ends with (the last one set wins), or null. */
    public @Nullable List<Component> tooltip;
    /** The items drawn this frame, in order. */
    public final List<ItemStack> items = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
    }

    /** A region (u, v, width, height) of a sprite of the given size. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
                           int x, int y, int width, int height) {
    }

    /** A region (u, v, width, height) of a texture of the given size. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    /** An item's icon, 16 pixels square. */
    public void item(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        texts.add(text.getString());
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(text);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip = List.of(text);
    }

    /** Tooltip lines, with an image part below them if present (the stand-in draws none). */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }
}
