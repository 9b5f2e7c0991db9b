package com.evbenor.alchyx.compat.patchouli;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Vec3i;

import org.joml.Vector3f;

import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.client.book.page.PageMultiblock;

// PageMultiblock that scales and centers the camera so the whole structure fits the view
public class FittedMultiblockPage extends PageMultiblock {
    // upper bound for the fitted scale
    private static final float MAX_SCALE = 20F;
    // size the structure is fitted into
    private static final float FIT = 88F;
    /**
     * The pitch in degrees, used both for the fit and for the camera.
     */
    private static final float PITCH = 30F;
    // height of the view window, the origin is lifted by half of it
    private static final float WINDOW = 99F;

    /**
     * These are private fields of PageMultiblock read by reflection. If either lookup fails it is
     * null and fitting is skipped.
     */
    private static final Field CAMERA = field("camera");
    private static final Field MULTIBLOCK = field("multiblockObj");

    private static Field field(String name) {
        try {
            Field f = PageMultiblock.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float pticks) {
        // Fitting runs before super on every frame, so the render always uses the fitted camera.
        fit();
        super.extractRenderState(graphics, mouseX, mouseY, pticks);
    }

    private void fit() {
        if (CAMERA == null || MULTIBLOCK == null) return;
        try {
            Camera cam = (Camera) CAMERA.get(this);
            IMultiblock mb = (IMultiblock) MULTIBLOCK.get(this);
            if (cam == null || mb == null) return;
            Vec3i size = mb.getSize();
            // the slanted view covers the corner diagonal across and the height plus that depth up
            double diag = Math.sqrt(size.getX() * size.getX() + size.getZ() * size.getZ());
            double rad = Math.toRadians(PITCH);
            double height = size.getY() * Math.cos(rad) + diag * Math.sin(rad);
            // For 3x3x3 this is min(20, 88/4.24 ≈ 20.7, 88/4.72 ≈ 18.6) = 18.6. A zero size gives
            // infinite ratios, so the cap of 20 applies.
            float scale = (float) Math.min(MAX_SCALE, Math.min(FIT / diag, FIT / height));
            cam.setScale(scale);
            cam.setPitch(PITCH);
            // center the view on the structure's middle height
            Vector3f offset = new Vector3f(0, size.getY() / 2F + 1, 0);
            cam.blockTransform().transform(offset);
            // The half window is divided by scale to turn it into block units. For example, 49.5 /
            // 18.6 ≈ 2.66.
            offset.y += (WINDOW / 2) / scale;
            cam.setSceneOrigin(offset);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // on failure the page renders without fitting
        }
    }
}
