// Stand-in for the game's SubmitNodeCollector: what a frame's renderers hand their drawing to. The
// stand-in draws nothing; custom geometry runs into a buffer that counts and drops its vertices, and
// the moving blocks, the custom geometry and the render types of the models submitted are kept as the
// trace of the frame.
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
    /** The moving blocks submitted this frame, in order. */
    public final List<MovingBlockRenderState> movingBlocks = new ArrayList<>();
    /** The render type of each model submitted this frame, in order. */
    public final List<RenderType> models = new ArrayList<>();
    /** The custom geometry submitted this frame, in order. */
    public final List<Custom> custom = new ArrayList<>();

    public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState state) {
        movingBlocks.add(state);
    }

    /** Geometry a mod writes itself: it is written at once, with the pose on top of the stack; its vertices are counted. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        int[] vertices = {0};
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices[0]++;
                return this;
            }

            @Override
            public void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light, float nx, float ny, float nz) {
                vertices[0]++;
            }
        });
        custom.add(new Custom(type, vertices[0]));
    }

    /** One custom geometry submission: its render type and how many vertices it wrote. */
    public record Custom(RenderType type, int vertices) {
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
