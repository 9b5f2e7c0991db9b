// Stand-in for the game's BakedQuad, holding only what this mod calls. The stand-in's models bake
// no geometry, so no quad is ever made; the type is there for the code that walks quads.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** One baked face of a model: four corners with their packed UVs and colours, its side and material. */
public record BakedQuad(Vector3fc[] positions, long[] packedUVs, BakedColors bakedColors, Direction direction,
                        MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    /** The ARGB colour of each corner. */
    public record BakedColors(int[] colors) {
        public int color(int vertex) {
            return colors[vertex];
        }
    }

    /** How the face draws: its layer, tint index (-1 for none), directional shade and light emission. */
    public record MaterialInfo(Layer layer, int tintIndex, boolean shade, int lightEmission) {
        public boolean isTinted() {
            return tintIndex >= 0;
        }
    }

    /** The block layers a face is drawn in. */
    public enum Layer { SOLID, CUTOUT, TRANSLUCENT }
}
