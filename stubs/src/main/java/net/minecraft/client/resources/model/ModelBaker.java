// Stand-in for the game's ModelBaker, holding only what this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

/** What models are baked with: the loaded model files and their sprites. */
public interface ModelBaker {
    /** The particle sprite of a model file ({@code <ns>:<path>} is {@code models/<path>.json}). */
    Material.Baked particle(Identifier model);
}
