// Stand-in for the game's DynamicTexture, holding only what this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/** A texture drawn from an image the client may change and upload again. */
public class DynamicTexture {
    private final @Nullable NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    /** Sends the image to the graphics card; the stand-in has none. */
    public void upload() {
    }
}
