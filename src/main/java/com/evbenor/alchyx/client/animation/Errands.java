package com.evbenor.alchyx.client.animation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Movement a body does not have to write: where the errand puts it at this moment, turned where it
 * is going and facing the work once there.
 */
public final class Errands {
    private Errands() {}

    /**
     * One journey from {@code from} to {@code to}, facing {@code face} near the end, starting at
     * {@code start} and taking {@code travel} ticks, then working for {@link #work()} ticks.
     */
    public record Errand(float fromX, float fromZ, float toX, float toZ, float faceX, float faceZ, long start, int travel, int work) {}

    /**
     * Where the body is, where it looks, how hard it glides (peaking mid-walk), and how far through
     * the work it is, or -1 when not working.
     */
    public record Moment(float x, float z, float heading, float glide, float work) {}

    /**
     * Where the errand leaves the body at {@code now} — between the two stands, facing where it is
     * going, and facing the work near the end of the walk. {@code turnPerTick} swings the heading
     * toward its goal no faster than that many degrees a tick.
     */
    public static Moment at(Object owner, Errand errand, double now, float turnPerTick) {
        float done = (float) (now - errand.start());
        float walking = errand.travel() <= 0 ? 1F : Mth.clamp(done / errand.travel(), 0F, 1F);
        // Smoothstep easing: the walk starts and ends at rest. Walking 0.25 gives 0.15625 of the
        // way, and 0.5 gives 0.5.
        float eased = walking * walking * (3F - 2F * walking);
        float x = Mth.lerp(eased, errand.fromX(), errand.toX());
        float z = Mth.lerp(eased, errand.fromZ(), errand.toZ());
        // Fraction through the work phase. For example, travel 20, work 40 and done 30 give 0.25.
        // Before arrival, after the work, or with no work it is -1.
        float work = done >= errand.travel() && done < errand.travel() + errand.work() && errand.work() > 0
                ? (done - errand.travel()) / errand.work() : -1F;
        // Shared with held(), so one owner keeps one heading and one cached item state.
        Memory memory = MEMORY.computeIfAbsent(owner, key -> new Memory());
        float dx = errand.toX() - errand.fromX();
        float dz = errand.toZ() - errand.fromZ();
        float faceDx = errand.faceX() - errand.toX();
        float faceDz = errand.faceZ() - errand.toZ();
        if (faceDx != 0F || faceDz != 0F) {
            // For the last 15% of the walk, or when there is no walk at all, the body faces the
            // work point instead of its path.
            if (walking >= 0.85F || (dx == 0F && dz == 0F)) {
                dx = faceDx;
                dz = faceDz;
            }
        }
        if (dx != 0F || dz != 0F) {
            // 0 degrees faces +z; moving toward +x gives -90.
            float goal = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // The first frame for an owner snaps straight to the goal instead of turning.
            if (Double.isNaN(memory.time)) {
                memory.heading = goal;
            } else {
                // At most five ticks' worth of turning per frame.
                float most = (float) Math.clamp(now - memory.time, 0.0, 5.0) * turnPerTick;
                // wrapDegrees takes the shorter way round. The stored heading itself is not
                // wrapped.
                memory.heading += Mth.clamp(Mth.wrapDegrees(goal - memory.heading), -most, most);
            }
        }
        // Recorded even when there is no direction, so the next turn allowance counts from this
        // frame.
        memory.time = now;
        // Glide is 0 at both ends of the walk and 1 halfway.
        return new Moment(x, z, memory.heading, Mth.sin(Mth.PI * walking), work);
    }


    /**
     * Stands the body at the errand, facing the moment's heading, relative to the context's yaw.
     */
    public static void place(PoseStack poseStack, CodedFigure.Context context, Moment moment) {
        // The order matters: enter the owner's frame, move within it, then turn the body on its
        // spot.
        poseStack.mulPose(Axis.YP.rotationDegrees(context.yaw() - 180F));
        poseStack.translate(moment.x(), 0F, moment.z());
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - moment.heading()));
    }

    /**
     * The item a body carries, drawn through the item model resolver as a ground item, into the
     * given collector. The resolved state is cached per owner and refreshed after 100 ticks or when
     * the item changes.
     */
    public static void held(PoseStack poseStack, SubmitNodeCollector collector, Object owner, Level level, Item which, float x, float y, float z, float spin, float scale) {
        // A zero or negative scale draws nothing and leaves the cache untouched.
        if (scale <= 0F) return;
        Memory memory = MEMORY.computeIfAbsent(owner, key -> new Memory());
        long now = level.getGameTime();
        // Also rebuilt when game time runs backwards, for example in a different level.
        if (memory.heldState == null || memory.held != which || now - memory.heldMade > 100L || now < memory.heldMade) {
            memory.held = which;
            memory.heldMade = now;
            memory.heldState = new ItemStackRenderState();
            // Seeded by the owner's identity hash, so each owner keeps its own stable variant.
            Minecraft.getInstance().getItemModelResolver().updateForTopItem(memory.heldState, new ItemStack(which), ItemDisplayContext.GROUND,
                    level, null, System.identityHashCode(owner));
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.scale(scale, scale, scale);
        // Full brightness.
        memory.heldState.submit(poseStack, collector, 15728880, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** What a whole body remembers between its frames: the held model, and where it turned to. */
    private static final class Memory {
        float heading;
        double time = Double.NaN;
        @Nullable Item held;
        @Nullable ItemStackRenderState heldState;
        long heldMade;
    }

    /**
     * Weak keys, so an owner's memory goes once the owner is unreachable elsewhere.
     */
    private static final Map<Object, Memory> MEMORY = new WeakHashMap<>();
}
