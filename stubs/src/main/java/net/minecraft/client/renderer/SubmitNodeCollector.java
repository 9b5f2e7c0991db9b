// Stand-in for the game's SubmitNodeCollector: what a frame's renderers hand their drawing to. The
// stand-in draws nothing; custom geometry runs into a buffer that drops its vertices, and the moving
// blocks and the render types of the models submitted are kept as the trace of the frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;

/** Collects one frame's submissions. */
public class SubmitNodeCollector {
    private static final VertexConsumer DROPPED = new VertexConsumer() { };
    /** The moving blocks submitted this frame, in order. */
    public final List<MovingBlockRenderState> movingBlocks = new ArrayList<>();
    /** The render type of each model submitted this frame, in order. */
    public final List<RenderType> models = new ArrayList<>();

    public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState state) {
        movingBlocks.add(state);
    }

    /** Geometry a mod writes itself: it is written at once, with the pose on top of the stack. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), DROPPED);
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light,
                                int overlay, int argb, @Nullable TextureAtlasSprite sprite, int outline,
                                ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        models.add(type);
    }

    /** Writes vertices into a buffer. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
