// Stand-in for the game's TextureManager, holding only what this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The loaded textures by id. */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    /** Puts a texture under an id, in place of whatever was there. */
    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
