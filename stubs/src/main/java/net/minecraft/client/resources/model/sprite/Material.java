// Stand-in for the game's Material, holding only what this mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A texture of an atlas, named in a model. */
public final class Material {
    private Material() {
    }

    /** The material once its atlas is stitched: the sprite it became. */
    public record Baked(TextureAtlasSprite sprite) {
    }
}
