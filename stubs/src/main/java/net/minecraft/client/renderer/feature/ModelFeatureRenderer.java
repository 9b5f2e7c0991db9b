// Stand-in for the game's ModelFeatureRenderer, holding only what this mod calls.
package net.minecraft.client.renderer.feature;

/** Draws submitted models. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The cracks of a block being broken, drawn over its model. */
    public record CrumblingOverlay(int progress) {
    }
}
