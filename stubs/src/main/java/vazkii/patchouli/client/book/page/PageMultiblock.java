// Stand-in for Patchouli's PageMultiblock, holding only what this mod calls (and reads by reflection).
package vazkii.patchouli.client.book.page;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import vazkii.patchouli.api.IMultiblock;

/** A book page that draws a multiblock through a camera. */
public class PageMultiblock {
    private Camera camera = new Camera();
    // Set when Patchouli builds the page from a book file; the stand-in loads no books, so it stays null.
    private IMultiblock multiblockObj;

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float pticks) {
    }

    /** How the page looks at its structure; only the renderer, a no-op here, reads it back. */
    public static class Camera {
        private float scale = 1F;
        private float pitch;
        private Vector3f sceneOrigin = new Vector3f();

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        /** The rotation the camera applies to the blocks. */
        public Quaternionf blockTransform() {
            return new Quaternionf().rotateX((float) Math.toRadians(pitch));
        }

        public void setSceneOrigin(Vector3f origin) {
            this.sceneOrigin = origin;
        }
    }
}
