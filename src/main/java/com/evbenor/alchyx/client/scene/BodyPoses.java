package com.evbenor.alchyx.client.scene;

import com.evbenor.alchyx.client.HumanoidPoses;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * A player body posed by a registered source: moved to a given position, turned, leaned, and
 * optionally given explicit limb angles.
 *
 * <p>The pose is stored in the render state by {@link #apply}; {@link #onRenderPre} pushes the
 * translation and lean onto the pose stack and {@link #onRenderPost} pops it again.
 */
public final class BodyPoses {
  private BodyPoses() {}

  /**
   * A rigid body pose.
   *
   * @param x     world x the body stands over
   * @param y     world y the body stands over
   * @param z     world z the body stands over
   * @param yaw   degrees, turning the body
   * @param tilt  radians, lean about the body's sideways axis
   * @param roll  radians, lean about the body's forward axis
   * @param limbs explicit limb angles, or null to leave them animated
   */
  public record BodyPose(
      double x, double y, double z, float yaw, float tilt, float roll, float @Nullable [] limbs) {}

  /** Something that may pose a player's body. */
  public interface Source {
    @Nullable
    BodyPose pose(Player player, AvatarRenderState state, float partialTick);
  }

  /**
   * Sources may register while apply iterates; each frame sees a snapshot.
   */
  private static final List<Source> SOURCES = new CopyOnWriteArrayList<>();

  // Render data rides from the extraction to rendering inside the state.
  private static final ContextKey<float[]> TRANSFORM =
      new ContextKey<>(Identifier.fromNamespaceAndPath("alchyx", "body_pose"));
  private static final ContextKey<float[]> LIMB_DATA =
      new ContextKey<>(Identifier.fromNamespaceAndPath("alchyx", "body_limbs"));
  /**
   * Zero length marks "not posed". posed() and limbs() test the length, not null, so a stale pose
   * from an earlier frame is cleared by storing this.
   */
  private static final float[] NONE = {};

  public static final int R_ARM_X = 0;
  public static final int R_ARM_Z = 1;
  public static final int L_ARM_X = 2;
  public static final int L_ARM_Z = 3;
  public static final int R_LEG_X = 4;
  public static final int L_LEG_X = 5;
  public static final int SPREAD = 6;
  public static final int HEAD_X = 7;
  public static final int HEAD_Y = 8;
  /**
   * Length a limbs array must have. Any other length makes the whole array ignored and the limbs
   * stay animated.
   */
  public static final int LIMBS = 9;

  /** The pivot height the lean swings the body about. */
  public static final float HIP = 0.703F;

  public static void register(Source source) {
    SOURCES.add(source);
  }

  public static boolean posed(AvatarRenderState state) {
    float[] move = state.getRenderData(TRANSFORM);
    // Seven is the TRANSFORM layout written in apply. onRenderPre and onRenderPost both rely on
    // this test, so the push and pop stay paired.
    return move != null && move.length == 7;
  }

  /**
   * Collects the pose for a player each frame, clearing it when no source poses them. The first
   * source that returns a pose wins.
   */
  public static void apply(Player player, AvatarRenderState state) {
    float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    if (player == Minecraft.getInstance().player) {
      // Runs only for the local player, and before any source is asked.
      SceneWalk.stride(state, partial);
    }
    BodyPose pose = null;
    // Every source is still called each frame even after one has posed the player. Only the first
    // non-null result is used.
    for (Source source : SOURCES) {
      BodyPose given = source.pose(player, state, partial);
      if (pose == null) {
        pose = given;
      }
    }
    if (pose == null) {
      state.setRenderData(TRANSFORM, NONE);
      state.setRenderData(LIMB_DATA, NONE);
      return;
    }
    // Forward direction on the ground for the yaw. At yaw 0 it is (0, 1); at yaw 90 it is (-1, 0).
    float fx = -Mth.sin(pose.yaw() * Mth.DEG_TO_RAD);
    float fz = Mth.cos(pose.yaw() * Mth.DEG_TO_RAD);
    state.setRenderData(
        TRANSFORM,
        new float[] {
          /* offset from the rendered position */ (float) (pose.x() - state.x),
          (float) (pose.y() - state.y),
          (float) (pose.z() - state.z),
          /* tilt and the forward direction */ pose.tilt(),
          fx,
          fz,
          /* roll */ pose.roll()
        });
    state.setRenderData(
        LIMB_DATA, pose.limbs() == null || pose.limbs().length != LIMBS ? NONE : pose.limbs());
    // Face the pose's yaw and hold the head and walk cycle still.
    state.bodyRot = pose.yaw();
    // Head yaw and pitch are zeroed so the head follows the body, unless limb data sets the head
    // explicitly.
    state.yRot = 0.0F;
    state.xRot = 0.0F;
    state.walkAnimationSpeed = 0.0F;
    state.pose = Pose.STANDING;
  }

  public static void onRenderPre(RenderLivingEvent.Pre<?, ?, ?> event) {
    if (event.isCanceled() || !(event.getRenderState() instanceof AvatarRenderState state) || !posed(state)) {
      return;
    }
    float[] m = state.getRenderData(TRANSFORM);
    PoseStack pose = event.getPoseStack();
    pose.pushPose();
    pose.translate(m[0], m[1], m[2]);
    // Roll turns about the reversed forward axis (-fx, 0, -fz); at yaw 0 that is (0, 0, -1).
    if (m[6] != 0.0F) {
      pose.mulPose(new Quaternionf().rotateAxis(m[6], -m[4], 0.0F, -m[5]));
    }
    // Tilt turns about the sideways axis (-fz, 0, fx), perpendicular to forward; at yaw 0 that is
    // (-1, 0, 0). It is applied after roll, so it acts in the already-rolled frame.
    if (m[3] != 0.0F) {
      pose.mulPose(new Quaternionf().rotateAxis(m[3], -m[5], 0.0F, m[4]));
    }
    // Shifting down after rotating makes the given point the pivot. The body hangs HIP below it,
    // so both leans swing around the hips rather than the feet.
    pose.translate(0.0F, -HIP, 0.0F);
  }

  public static void onRenderPost(RenderLivingEvent.Post<?, ?, ?> event) {
    if (event.getRenderState() instanceof AvatarRenderState state && posed(state)) {
      event.getPoseStack().popPose();
    }
  }

  /** Lays explicit limb angles over the animated ones, only when a pose gave them. */
  static void limbs(HumanoidModel<?> model, HumanoidRenderState state) {
    if (!(state instanceof AvatarRenderState avatar)) {
      return;
    }
    float[] l = avatar.getRenderData(LIMB_DATA);
    if (l == null || l.length != LIMBS) {
      return;
    }
    model.rightArm.xRot = l[R_ARM_X];
    model.rightArm.zRot = l[R_ARM_Z];
    model.leftArm.xRot = l[L_ARM_X];
    // Left arm Z and the left leg's share of SPREAD are negated. That way one positive value
    // swings both sides outward symmetrically.
    model.leftArm.zRot = -l[L_ARM_Z];
    // Yaw and roll that the animation may have set are zeroed, so only the given angles show.
    model.rightArm.yRot = 0.0F;
    model.leftArm.yRot = 0.0F;
    model.rightLeg.xRot = l[R_LEG_X];
    model.leftLeg.xRot = l[L_LEG_X];
    model.rightLeg.yRot = l[SPREAD];
    model.leftLeg.yRot = -l[SPREAD];
    model.rightLeg.zRot = 0.0F;
    model.leftLeg.zRot = 0.0F;
    model.head.xRot = l[HEAD_X];
    model.head.yRot = l[HEAD_Y];
  }

  public static void init() {
    HumanoidPoses.register(BodyPoses::limbs);
  }
}
