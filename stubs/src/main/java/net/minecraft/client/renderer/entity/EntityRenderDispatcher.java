// Stand-in for the game's EntityRenderDispatcher, holding only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Turns entities into render states and draws them; the stand-in's entity models draw nothing. */
public class EntityRenderDispatcher {
    /** The entity's place and turn as a render state (a living one's with its body, head and limbs). */
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        if (!(entity instanceof LivingEntity living)) return new EntityRenderState();
        LivingEntityRenderState state = new LivingEntityRenderState();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.isInvisible = entity.isInvisible();
        state.bodyRot = living.yBodyRot;
        state.yRot = entity.getYHeadRot() - living.yBodyRot;
        state.xRot = entity.getXRot();
        state.walkAnimationPos = living.walkAnimation.position();
        state.walkAnimationSpeed = living.walkAnimation.speed();
        return state;
    }

    /** Draws a render state offset by (x, y, z) from the pose. */
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack poseStack, SubmitNodeCollector collector) {
    }
}
