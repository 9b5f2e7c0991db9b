/*
 * Readies one figure per frame and draws it later. prepare checks the trigger and the display
 * stacks, then works out the lift and light and builds the context. It then returns either a coded
 * body looked up by name or the render state of a cached entity, moved to the given feet and
 * turned. submit consumes that Prepared, applying lift and scale before handing off to the entity
 * dispatcher or the coded body. Entities live in ENTITIES, keyed by owner and then by position, so
 * each slot of an owner keeps its own entity across frames.
 */
package com.evbenor.alchyx.client.animation;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.animation.Effect;
import com.evbenor.alchyx.animation.Trigger;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Extracts one figure, entity or code-built, for drawing. The entity is cached per owner and
 * position and placed on the feet it was handed.
 */
public final class FigureDrawer {
    private FigureDrawer() {}

    /**
     * Prepares a figure for this frame, or returns null when its trigger or display conditions do
     * not hold or it cannot be built. {@code camera} may be null, in which case the figure does not
     * look at the player.
     */
    public static @Nullable Prepared prepare(Object owner, int position, ClientLevel level, Effect.Figure effect, Vec3 at,
            float yaw, boolean working, Function<String, ItemStack> display, float time, float partialTicks, @Nullable Vec3 camera) {
        Trigger when = effect.timing().when();
        // Continuous triggers ask the trigger about the working flag; any other trigger shows only
        // while working.
        if (when.continuous() ? !when.holds(working) : !working) return null;
        // A figure tied to a display needs that stack non-empty, and one tied to unlessDisplay
        // needs it empty.
        if (effect.display().isPresent() && display.apply(effect.display().get()).isEmpty()) return null;
        if (effect.unlessDisplay().isPresent() && !display.apply(effect.unlessDisplay().get()).isEmpty()) return null;
        // Lift is hover plus a sine sway, e.g. hover 0.2 and bob 0.1 at time 19.6 gives
        // sin(1.57)≈1, so 0.3 blocks.
        float bob = effect.hover()
                + (effect.bob() == 0F ? 0F : Mth.sin(time * 0.08F) * effect.bob());
        // Light is sampled half a block above the feet.
        int light = LevelRenderer.getLightCoords(level, BlockPos.containing(at.add(0, 0.5, 0)));
        var stack = effect.display().map(display).orElse(ItemStack.EMPTY);
        var context = new CodedFigure.Context(stack, working, time, light, owner, at, yaw, partialTicks);
        if (effect.figure().isPresent()) {
            CodedFigure coded = Figures.get(effect.figure().get());
            // An unknown figure name yields null, so nothing is drawn.
            return coded == null ? null : new Prepared(null, coded, context, yaw, effect.scale(), bob);
        }
        Entity mob = entity(owner, position, level, effect);
        if (mob == null) return null;
        mob.setPos(at.x, at.y, at.z);
        // Old positions match the new one, so interpolating by partialTicks lands exactly on the
        // feet instead of sliding from the previous frame.
        mob.xo = mob.xOld = at.x;
        mob.yo = mob.yOld = at.y;
        mob.zo = mob.zOld = at.z;
        mob.setYRot(yaw);
        mob.yRotO = yaw;
        // Truncating time into tickCount lets tick-driven entity animations advance.
        mob.tickCount = (int) time;
        float head = yaw;
        float pitch = 0F;
        if (effect.lookAtPlayer() && camera != null) {
            // The eye point uses scaled eye height plus lift, so the aim starts from where the
            // eyes are drawn.
            Vec3 eyes = at.add(0, mob.getEyeHeight() * effect.scale() + bob, 0);
            Vec3 toward = camera.subtract(eyes);
            float wanted = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));
            // The head turns at most 75 degrees off the body, e.g. yaw 0 and wanted 120 gives head
            // 75. Pitch is held within ±40 and is negative when the camera is above.
            head = yaw + Mth.clamp(Mth.wrapDegrees(wanted - yaw), -75F, 75F);
            pitch = Mth.clamp((float) -Math.toDegrees(Math.atan2(toward.y, Math.sqrt(toward.x * toward.x + toward.z * toward.z))), -40F, 40F);
        }
        mob.setXRot(pitch);
        mob.xRotO = pitch;
        if (mob instanceof LivingEntity living) {
            // Old and current body and head rotations are set alike so interpolation cannot blend
            // toward a stale angle.
            living.yBodyRotO = yaw;
            living.yBodyRot = yaw;
            living.yHeadRotO = head;
            living.yHeadRot = head;
        }
        EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(mob, partialTicks);
        // Shadows and the name tag are stripped from the extracted state.
        state.shadowPieces.clear();
        state.shadowRadius = 0F;
        state.nameTag = null;
        if (effect.ghost() && state instanceof LivingEntityRenderState alive) {
            alive.isInvisible = true;
            alive.isInvisibleToPlayer = false;
        }
        return new Prepared(state, null, context, yaw, effect.scale(), bob);
    }

    private record Cached(Effect.Figure effect, Entity entity) {}

    /**
     * Reuses the cached entity only when the same effect instance and the same level are behind
     * it; otherwise it builds a new one. The effect must name an entity here. If creation fails,
     * the stale entry is dropped and null returned. Bad NBT is logged and the entity is kept
     * without it.
     */
    private static @Nullable Entity entity(Object owner, int position, ClientLevel level, Effect.Figure effect) {
        Map<Integer, Cached> byPosition = ENTITIES.computeIfAbsent(owner, k -> new HashMap<>());
        Cached cached = byPosition.get(position);
        if (cached != null && cached.effect() == effect && cached.entity().level() == level) return cached.entity();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(effect.entity().orElseThrow()).orElse(null);
        Entity mob = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
        if (mob == null) {
            AlchyX.LOGGER.warn("AlchyX: figure entity {} can't be created", effect.entity().get());
            byPosition.remove(position);
            return null;
        }
        if (effect.nbt().isPresent()) {
            try {
                CompoundTag tag = TagParser.parseCompoundFully(effect.nbt().get());
                mob.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
            } catch (Exception e) {
                AlchyX.LOGGER.warn("AlchyX: bad figure nbt {}: {}", effect.nbt().get(), e.getMessage());
            }
        }
        byPosition.put(position, new Cached(effect, mob));
        return mob;
    }

    public static void submit(Prepared figure, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Lift is applied before scale, so it is measured in unscaled blocks; push and pop leave
        // the caller's pose untouched.
        poseStack.translate(0f, figure.lift(), 0f);
        poseStack.scale(figure.scale(), figure.scale(), figure.scale());
        if (figure.entity() != null) {
            Minecraft.getInstance().getEntityRenderDispatcher().submit(figure.entity(), camera, 0, 0, 0, poseStack, collector);
        } else if (figure.coded() != null) {
            // Only coded bodies need this turn; entity states carry the yaw they were extracted
            // with.
            poseStack.mulPose(Axis.YP.rotationDegrees(180F - figure.yaw()));
            figure.coded().submit(figure.context(), poseStack, collector, camera);
        }
        poseStack.popPose();
    }

    /**
     * One figure ready to draw: an extracted entity state, or a code-built body that draws itself
     * from what it was given.
     */
    public record Prepared(@Nullable EntityRenderState entity, @Nullable CodedFigure coded, CodedFigure.Context context, float yaw, float scale, float lift) {}

    /**
     * Weak keys let an owner's entities be collected once the owner is gone.
     */
    private static final Map<Object, Map<Integer, Cached>> ENTITIES = new WeakHashMap<>();
}
