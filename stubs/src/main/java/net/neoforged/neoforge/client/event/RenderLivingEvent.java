// Stand-in for NeoForge's RenderLivingEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted around drawing a living entity, with its render state and the pose it is drawn in. */
public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M> extends Event {
    private final S renderState;
    private final PoseStack poseStack;

    protected RenderLivingEvent(S renderState, PoseStack poseStack) {
        this.renderState = renderState;
        this.poseStack = poseStack;
    }

    public S getRenderState() {
        return renderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Before the entity is drawn; cancelling skips it. */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M> extends RenderLivingEvent<T, S, M>
            implements ICancellableEvent {
        public Pre(S renderState, PoseStack poseStack) {
            super(renderState, poseStack);
        }
    }

    /** After the entity was drawn. */
    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M> extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, PoseStack poseStack) {
            super(renderState, poseStack);
        }
    }
}
