// Stand-in for the game's OverlayTexture, holding only what this mod calls.
package net.minecraft.client.renderer.texture;

/** The red hurt and white flash overlay of entities, packed as UV. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
