package com.evbenor.alchyx.mixin;

import com.evbenor.alchyx.client.HumanoidPoses;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the registered {@link HumanoidPoses} hooks each time a humanoid model is posed: after the
 * game has set the pose from the render state, so a hook's angles are the ones drawn.
 *
 * <p>The injector is {@code require = 0}: a missing target costs the posed bodies, never the mixin
 * stage.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidPoseMixin {

    /** Hands the posed model and its render state to the hooks. */
    @Inject(method = "setupAnim", at = @At("TAIL"), require = 0)
    private void alchyx$poses(HumanoidRenderState state, CallbackInfo info) {
        // The mixin is merged into HumanoidModel, so this is the model being posed.
        HumanoidPoses.apply((HumanoidModel<?>) (Object) this, state);
    }
}
