package com.evbenor.alchyx.client.scene;

import com.evbenor.alchyx.scene.WalkScenes;
import com.evbenor.alchyx.util.StepPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * A client-driven walk of the local player to a spot the server asked for. The player's input is
 * replaced for the duration of the walk, the player is moved along a straightened route, and the
 * arrival is reported back to the server. When no route is found, a screen blink covers a jump
 * straight to the spot.
 */
public final class SceneWalk {
    private SceneWalk() {}

    /** Base distance walked per tick at default movement speed. */
    private static final double SPEED = 0.15;
    /** Search limits for the route. */
    private static final int PATH_REACH = 20, PATH_NODES = 4000;
    /** Cost handed to the route search for stepping through blocked positions. */
    private static final int THROUGH_COST = 40;
    /** Length of each half of the blink used when there is no route, in ticks. */
    private static final int BLINK = 8;
    /** Distance from the anchor past which the walk is abandoned. */
    private static final int LEASH = 24;

    private static WalkScenes.@Nullable WalkPayload order;
    private static @Nullable Level level;
    private static List<StepPath.Step> path = List.of();
    private static Vec3 spot = Vec3.ZERO;
    /** Where the current leg began. */
    private static Vec3 segmentFrom = Vec3.ZERO;
    private static boolean arrived;
    private static boolean noPath;
    /** The no-route blink has been started. */
    private static boolean blinking;
    private static int arrivedTicks;
    private static int next;
    /** Client-side walk animation, driven by the distance moved. */
    private static float stride, stridePrev, strideSpeed;
    /** Heading the player is turned towards; NaN means leave that axis alone. */
    private static float aimYaw = Float.NaN, aimPitch = Float.NaN;
    private static @Nullable ClientInput saved;

    public static final Identifier SHOT = Identifier.fromNamespaceAndPath("alchyx", "scene_walk");

    /** Listeners run on arrival, per scene. */
    private static final Map<Identifier, Runnable> ARRIVALS = new HashMap<>();

    /** Hook {@code listener} to run once a walk for {@code scene} arrives. */
    public static void onArrive(Identifier scene, Runnable listener) {
        ARRIVALS.put(scene, listener);
    }

    public static boolean active() {
        return order != null;
    }

    public static boolean active(Identifier scene) {
        return order != null && order.scene().equals(scene);
    }

    /** The walk has reached its spot. */
    public static boolean arrived() {
        return order != null && arrived;
    }

    public static int arrivedTicks() {
        return arrivedTicks;
    }

    public static @Nullable BlockPos anchor() {
        return order == null ? null : order.anchor();
    }

    /** The spot the walk leads to. */
    public static Vec3 spot() {
        return spot;
    }

    public static List<Integer> extra() {
        return order == null ? List.of() : order.extra();
    }

    /** Turn the player towards this heading, smoothed per frame. */
    public static void aim(float yaw, float pitch) {
        aimYaw = yaw;
        aimPitch = pitch;
    }

    /** Adopt a walk the server asked for. */
    public static void start(WalkScenes.WalkPayload payload) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Release the running walk first, so its saved input is restored before this walk captures
        // the player's input; otherwise the placeholder input would be stored as the one to give
        // back.
        if (order != null) release();
        order = payload;
        level = player.level();
        spot = new Vec3(payload.x(), payload.y(), payload.z());
        blinking = false;
        arrived = false;
        next = 0;
        arrivedTicks = 0;

        // Route to the spot, kept inside the payload's bounds.
        BlockPos from = BlockPos.containing(player.getX(), player.getY() + 0.01, player.getZ());
        BlockPos min = payload.min(), max = payload.max();
        // Every step must lie within the payload's min and max on all three axes, bounds included.
        // A null result means no route, which makes the walk use the blink.
        List<StepPath.Step> found = StepPath.find(level, from, BlockPos.containing(spot), PATH_REACH, PATH_NODES,
                at -> at.getX() >= min.getX() && at.getX() <= max.getX()
                    && at.getY() >= min.getY() && at.getY() <= max.getY()
                    && at.getZ() >= min.getZ() && at.getZ() <= max.getZ(),
                THROUGH_COST);
        noPath = found == null;
        // The route is straightened from the player's exact position, not from the block they
        // stand in.
        path = found != null ? StepPath.straighten(level, player.position(), found) : List.of();
        // The first leg begins at the player, and its height blend and hop are measured from here.
        segmentFrom = player.position();
        // Clear any heading left from an earlier walk.
        aimPitch = Float.NaN;
        aimYaw = Float.NaN;
        CameraShots.take(SHOT, CameraType.THIRD_PERSON_BACK, null);
        // Replace the input so the player's keys move nothing during the walk.
        saved = player.input;
        player.input = new StillInput();
    }

    /** End the walk and give the input back. */
    public static void release() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Put the input back only while the placeholder is still in place, so an input installed
        // by something else in the meantime is kept.
        if (player != null && saved != null && player.input instanceof StillInput) {
            player.input = saved;
        }
        saved = null;
        CameraShots.release(SHOT);
        order = null;
        level = null;
        path = List.of();
        aimPitch = Float.NaN;
        aimYaw = Float.NaN;
    }

    /**
     * Only yaw is set to the payload's facing. The scene's listener runs before the server is
     * told.
     */
    private static void arrive(LocalPlayer player) {
        if (order == null) return;
        arrived = true;
        arrivedTicks = 0;
        aimYaw = order.faceYaw();
        Runnable hook = ARRIVALS.get(order.scene());
        if (hook != null) hook.run();
        ClientPacketDistributor.sendToServer(new WalkScenes.ArrivePayload(order.scene(), order.anchor()));
    }

    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (order == null || !(event.getEntity() instanceof LocalPlayer player)) return;
        // The leash is compared squared against the anchor block's centre: 24 * 24 = 576.
        if (!player.isAlive() || player.level() != level
                || player.distanceToSqr(Vec3.atCenterOf(order.anchor())) > LEASH * LEASH) {
            release();
            return;
        }
        // The walk sets the position directly, so velocity is cleared and falls are not counted.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        if (arrived) {
            arrivedTicks++;
            return;
        }
        if (noPath) {
            // No route: blink, and move the player to the spot while the screen is darkest.
            if (!blinking) {
                blinking = true;
                ScreenFade.blink(BLINK);
            } else if (ScreenFade.blinkPeak()) {
                player.setPos(spot.x, spot.y, spot.z);
                arrive(player);
            }
            return;
        }
        // Face the current target.
        Vec3 target = target();
        double dx = target.x - player.getX(), dz = target.z - player.getZ();
        // Under 0.1 blocks from the target the angle is unstable, so the heading is kept.
        if (dx * dx + dz * dz > 0.01) {
            // Degrees minus 90 gives Minecraft yaw, where 0 faces +Z. For dx = 0, dz = 1: 90 - 90
            // = 0.
            aimYaw = (float) (Mth.atan2(dz, dx) * (float) (180 / Math.PI)) - 90f;
        }
    }

    /** The point currently walked towards. */
    private static Vec3 target() {
        // The last step is replaced by the exact spot. An empty path gives -1 here, so the spot is
        // the target from the start.
        if (next >= path.size() - 1) return spot;
        return StepPath.centre(path.get(next).at());
    }

    /** Distance to move this tick, scaled by the player's movement speed. */
    private static double speed(LocalPlayer player) {
        // Default movement speed 0.1 gives 0.15 per tick, and 0.2 gives 0.3. The result is kept
        // within 0.02 to 0.8.
        return Mth.clamp(SPEED * player.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1, 0.02, 0.8);
    }

    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (order == null || !(event.getEntity() instanceof LocalPlayer player)) return;
        if (arrived) {
            // Keep the player on the spot.
            if (player.distanceToSqr(spot.x, player.getY(), spot.z) > 0.04) {
                player.setPos(spot.x, player.getY(), spot.z);
            }
            return;
        }
        if (noPath) return;
        double left = speed(player);
        double moved = 0;
        Vec3 at = player.position();
        // One tick's distance may finish a leg and carry on into the next.
        while (left > 1e-4) {
            Vec3 target = target();
            double dx = target.x - at.x, dz = target.z - at.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Progress along this leg, measured from where it began.
            double legX = target.x - segmentFrom.x, legZ = target.z - segmentFrom.z;
            double leg = Math.sqrt(legX * legX + legZ * legZ);
            double step = Math.min(left, dist);
            // When already on the target, snap to it instead of dividing by zero.
            double nx = dist > 1e-6 ? at.x + dx / dist * step : target.x;
            double nz = dist > 1e-6 ? at.z + dz / dist * step : target.z;
            // The share of the leg covered is taken from the distance left to the target. It is
            // clamped because the player may start off the leg's line. A zero-length leg counts as
            // done.
            double done = leg > 1e-6
                ? Mth.clamp(1 - Math.sqrt((target.x - nx) * (target.x - nx)
                    + (target.z - nz) * (target.z - nz)) / leg, 0, 1)
                : 1;
            // Height follows the leg's progress, with a small hop on upward legs.
            double hop = target.y > segmentFrom.y + 0.1 ? Math.sin(done * Math.PI) * 0.3 : 0;
            at = new Vec3(nx, Mth.lerp(done, segmentFrom.y, target.y) + hop, nz);
            left -= step;
            moved += step;
            if (dist - step > 1e-4) break; // still this leg — spend no more.
            // The leg is walked: take the next one with whatever distance is left this tick.
            if (next >= path.size() - 1) {
                // The last leg ends exactly on the spot. The return skips the stride update for
                // this tick.
                player.setPos(target.x, target.y, target.z);
                arrive(player);
                return;
            }
            segmentFrom = target;
            next++;
        }
        player.setPos(at.x, at.y, at.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
        stridePrev = stride;
        // At the base 0.15 per tick this gives 0.6. It reaches 1 at 0.25 per tick.
        strideSpeed = (float) Math.min(moved * 4, 1);
        stride += strideSpeed;
    }

    /** Apply the walk animation to the player's render state while walking. */
    static void stride(AvatarRenderState state, float partial) {
        if (order == null || arrived || noPath) return;
        state.walkAnimationPos = Mth.lerp(partial, stridePrev, stride);
        state.walkAnimationSpeed = strideSpeed;
    }

    /** Ease the player's rotation towards the aimed heading, once per frame. */
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (order == null || player == null) return;
        if (Float.isNaN(aimYaw) && Float.isNaN(aimPitch)) return;
        float dt = event.getPartialTick().getGameTimeDeltaTicks();
        if (dt <= 0) return;
        // Frame-rate independent smoothing factor.
        float k = 1 - (float) Math.pow(0.8, dt);
        if (!Float.isNaN(aimYaw)) {
            // The shortest way round is taken. From 170 to -170 the player turns +20, not -340.
            float yaw = player.getYRot() + Mth.wrapDegrees(aimYaw - player.getYRot()) * k;
            player.setYRot(yaw);
            // The previous rotations are set to match, so render interpolation does not swing back
            // towards the old heading.
            player.yRotO = yaw;
            player.setYHeadRot(yaw);
            player.yHeadRotO = yaw;
            player.yBodyRot = yaw;
            player.yBodyRotO = yaw;
        }
        if (!Float.isNaN(aimPitch)) {
            float pitch = Mth.lerp(k, player.getXRot(), aimPitch);
            player.setXRot(pitch);
            player.xRotO = pitch;
        }
    }

    /** Input that holds no keys and moves nothing. */
    private static final class StillInput extends ClientInput {
        @Override public void tick() {
            keyPresses = Input.EMPTY;
            moveVector = Vec2.ZERO;
        }
    }
}
