// Stand-in for the game's TextureAtlasSprite, holding only what this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture placed on an atlas: the atlas it lies on and its UV corners there. */
public record TextureAtlasSprite(Identifier atlasLocation, Identifier contents, float getU0, float getU1, float getV0,
                                 float getV1) {
}
