package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jspecify.annotations.Nullable;

/** Client overlay drawn over the exposed faces of blocks matched by registered rules near the player, faded by the eye's distance. A rule shows one of three things: a block's particle texture, scrolling vortex layers, or a tear cut with the end portal render type that opens as the eye nears the face.
 */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class NearLook {

    /** A registered overlay rule. The effect is at full strength within full of the eye and gone beyond none.
     *
     * @param where the levels the rule is active in
     * @param on    the blocks it applies to
     */
    public record Rule(Predicate<ClientLevel> where, Predicate<BlockState> on,
                       @Nullable Supplier<BlockState> shows, List<Vortex.Layer> layers, List<Tear.Stage> stages,
                       float full, float none, float size, boolean unstable) {

        /** Fades in the particle texture of the given block state. */
        public static Rule texture(Predicate<ClientLevel> where, Predicate<BlockState> on,
                                   Supplier<BlockState> shows, float full, float none) {
            return new Rule(where, on, shows, List.of(), List.of(), full, none, 0, false);
        }

        /** Opens a hole of the given size through its stages as the eye approaches the face. */
        public static Rule tear(Predicate<ClientLevel> where, Predicate<BlockState> on, List<Tear.Stage> stages,
                                float full, float none, float size, boolean unstable) {
            return new Rule(where, on, null, List.of(), List.copyOf(stages), full, none, size, unstable);
        }

        /** Draws vortex layers over the faces, one over another. */
        public static Rule vortex(Predicate<ClientLevel> where, Predicate<BlockState> on,
                                  List<Vortex.Layer> layers, float full, float none, boolean unstable) {
            return new Rule(where, on, null, List.copyOf(layers), List.of(), full, none, 0, unstable);
        }
    }

    /** A face found by the scan: the block it belongs to, its outward side, and the rule that claimed it. */
    private record Face(Rule rule, BlockPos pos, Direction side) {}

    /** A face baked for one frame: corners, per-corner alpha, the sprite for texture rules, per-corner coordinates on the face plane relative to the eye, and a tear's opening. */
    private record Quad(Rule rule, float[] corners, float[] alpha, Direction side,
                        @Nullable TextureAtlasSprite sprite, float[] plane, float open) {}

    /** The quads of one frame and the animation time they were baked at. */
    private record Frame(List<Quad> quads, float time) {}

    /** Registered rules; the first one matching a block claims it. */
    private static final List<Rule> RULES = new CopyOnWriteArrayList<>();

    /**
     * Rules are appended in order, and since the scan stops at the first rule matching a block,
     * earlier registrations win. The copy-on-write list lets registration happen while a tick is
     * iterating it.
     */
    public static void register(Rule rule) {
        RULES.add(rule);
    }

    /** Key the baked frame is passed under from extraction to submission. */
    private static final ContextKey<Frame> RENDER_KEY =
        new ContextKey<>(AlchyX.id("near_look"));

    /** Upper bound on the scan radius around the player. */
    public static final int MAX_REACH = 8;

    /**
     * Counts only ticks that had live rules, so the scan cadence pauses while none apply.
     */
    private static int ticks;
    /**
     * Holds the last scan's result; off ticks keep drawing it unchanged.
     */
    private static List<Face> faces = List.of();
    private static final int SCAN_EVERY = 2;
    /**
     * Outward offset of every quad from its block face, in blocks.
     */
    private static final float LIFT = 0.003F;

    /** Every other tick, collects the faces of matched blocks around the player that border open space. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        var player = minecraft.player;
        if (RULES.isEmpty() || level == null || player == null) {
            faces = List.of();
            return;
        }
        // The scan radius covers the farthest fade or tear size among the live rules, capped at MAX_REACH.
        List<Rule> live = new ArrayList<>();
        int reach = 0;
        for (var rule : RULES) {
            if (!rule.where().test(level)) continue;
            live.add(rule);
            // Example: none = 5.5 and size = 2 give ceil(5.5) + 1 = 7; none = 12 would give 13,
            // capped to 8. The cube side is 2 * reach + 1.
            reach = Math.max(reach, Math.min(MAX_REACH, net.minecraft.util.Mth.ceil(Math.max(rule.none(), rule.size())) + 1));
        }
        if (live.isEmpty()) {
            faces = List.of();
            return;
        }
        // Only reached with live rules, so the reach above is computed every tick but the scan
        // runs on every second one.
        if (++ticks % SCAN_EVERY != 0) return;
        List<Face> found = new ArrayList<>();
        // Centre the scan a little above the player's feet.
        var center = BlockPos.containing(player.getX(), player.getY() + 0.9, player.getZ());
        // Reused for every neighbour lookup instead of allocating one per side.
        var neighbour = new BlockPos.MutableBlockPos();
        for (var pos : BlockPos.betweenClosed(center.offset(-reach, -reach, -reach),
            center.offset(reach, reach, reach))) {
            var state = level.getBlockState(pos);
            // Air is skipped before any rule predicate runs.
            if (state.isAir()) continue;
            for (var rule : live) {
                if (!rule.on().test(state)) continue;
                for (var side : Direction.values()) {
                    // A face counts only if its neighbour neither renders solid nor is matched by the same rule.
                    var beyond = level.getBlockState(neighbour.setWithOffset(pos, side));
                    // The position from betweenClosed is a reused mutable cursor, so it must be
                    // copied before being kept.
                    if (!beyond.isSolidRender() && !rule.on().test(beyond)) found.add(new Face(rule, pos.immutable(), side));
                }
                // The first matching rule claims the block; later rules never see it, even if the
                // first found no open face.
                break;
            }
        }
        faces = found;
    }

    /** Bakes the found faces into quads with per-corner distance alpha and stores them in this frame's render state. */
    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        var render = event.getRenderState();
        // Clear the previous frame's data first so nothing stale is drawn.
        render.setRenderData(RENDER_KEY, null);
        if (faces.isEmpty() || player == null || minecraft.level == null) return;

        // Game time wrapped to a day, plus partial ticks for smooth animation.
        float partialTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        var eye = player.getEyePosition(partialTicks);
        // Wrapping keeps the float small enough to hold the partial-tick fraction; the animation
        // jumps once per 24000 ticks.
        float time = (minecraft.level.getGameTime() % 24000) + partialTicks;
        // A slow pulse shared by every overlay's alpha.
        float breath = 0.88f + 0.12f * Mth.sin(time * 0.15f);
        List<Quad> quads = new ArrayList<>();
        Rule fading = null;
        TextureAtlasSprite sprite = null;
        for (var face : faces) {
            var rule = face.rule();
            float[] corners = corners(face);
            float[] alpha = new float[4];
            float[] plane = new float[8];
            boolean any = false;
            for (int i = 0; i < 4; i++) {
                float x = (float) (corners[i * 3] - eye.x);
                float y = (float) (corners[i * 3 + 1] - eye.y);
                float z = (float) (corners[i * 3 + 2] - eye.z);
                // The fade: full alpha within full of the eye, gone beyond none, smoothstepped between.
                float span = Math.max(0.01f, rule.none() - rule.full());
                // Example: full = 2, none = 6 and a corner 4 away give t = 0.5, so 1 - t = 0.5 and
                // smoothstep gives 0.5, times breath.
                float t = Mth.clamp((Mth.sqrt(x * x + y * y + z * z) - rule.full()) / span, 0, 1);
                t = 1 - t;
                alpha[i] = t * t * (3 - 2 * t) * breath;
                // About one step of an 8-bit alpha; quads whose corners all fall below it would
                // draw nothing and are dropped.
                any |= alpha[i] > 0.004f;
                // The corner's coordinates on its face's own plane, relative to the eye.
                switch (face.side().getAxis()) {
                    case X -> { plane[i * 2] = z * face.side().getStepX(); plane[i * 2 + 1] = y; }
                    case Z -> { plane[i * 2] = -x * face.side().getStepZ(); plane[i * 2 + 1] = y; }
                    default -> { plane[i * 2] = x; plane[i * 2 + 1] = z * face.side().getStepY(); }
                }
            }
            if (!rule.stages().isEmpty()) {
                // Only faces the eye is in front of; the opening grows as the eye nears the face's plane.
                var facing = face.side();
                // Signed distance from the eye to the face plane along the outward normal;
                // negative means the eye is on the open side.
                double depth = (corners[0] - eye.x) * facing.getStepX() + (corners[1] - eye.y) * facing.getStepY() + (corners[2] - eye.z) * facing.getStepZ();
                if (depth >= 0) continue;
                // Example: full = 1, none = 4 and the eye 2.5 from the plane give open = 1 - 0.5 =
                // 0.5; within full it is 1.
                float open = 1 - Mth.clamp((-(float) depth - rule.full()) / Math.max(0.01f, rule.none() - rule.full()), 0, 1);
                if (open <= 0) continue;
                // Alpha covers a circle of radius size around the point facing the eye, softened at its rim.
                any = false;
                for (int i = 0; i < 4; i++) {
                    float span = Mth.sqrt(plane[i * 2] * plane[i * 2] + plane[i * 2 + 1] * plane[i * 2 + 1]);
                    // Example: size = 2 gives a 0.3-wide rim; a corner 1.85 from the centre gets
                    // 0.5, one at 1.7 or closer gets 1, one at 2 or beyond gets 0. Only corners
                    // are tested.
                    alpha[i] = Mth.clamp((rule.size() - span) / (0.15f * rule.size()), 0, 1);
                    any |= alpha[i] > 0.004f;
                }
                if (!any) continue;
                quads.add(new Quad(rule, corners, alpha, facing, null, plane, open));
                continue;
            }
            // Reached only by vortex and texture rules; tears were handled above.
            if (!any) continue;
            if (!rule.layers().isEmpty()) {
                quads.add(new Quad(rule, corners, alpha, face.side(), null, plane, 0));
                continue;
            }
            // Look the particle sprite up once per run of faces with the same rule.
            if (rule != fading) {
                fading = rule;
                try {
                    // On any failure the sprite stays null for the rest of this run of faces, and
                    // those faces are dropped.
                    sprite = rule.shows() == null ? null
                        : minecraft.getModelManager().getBlockStateModelSet().getParticleMaterial(rule.shows().get()).sprite();
                } catch (Exception e) { sprite = null; }
            }
            if (sprite != null) quads.add(new Quad(rule, corners, alpha, face.side(), sprite, plane, 0));
        }
        // With no quads the key stays null, so submission draws nothing.
        if (!quads.isEmpty()) render.setRenderData(RENDER_KEY, new Frame(quads, time));
    }

    /** The four corners of a face as x, y, z triples. */
    private static float[] corners(Face face) {
        // Slight outward offset so the quad does not z-fight with the block face.
        float x0 = face.pos().getX(), y0 = face.pos().getY(), z0 = face.pos().getZ();
        // 0.003 blocks; lift steps in emit add 0.002 each on top.
        float eps = LIFT;
        // Counterclockwise seen from the side it faces.
        return switch (face.side()) {
            case DOWN -> new float[]{x0, y0 - eps, z0, x0 + 1, y0 - eps, z0, x0 + 1, y0 - eps, z0 + 1, x0, y0 - eps, z0 + 1};
            case UP -> new float[]{x0, y0 + 1 + eps, z0 + 1, x0 + 1, y0 + 1 + eps, z0 + 1, x0 + 1, y0 + 1 + eps, z0, x0, y0 + 1 + eps, z0};
            case NORTH -> new float[]{x0 + 1, y0, z0 - eps, x0, y0, z0 - eps, x0, y0 + 1, z0 - eps, x0 + 1, y0 + 1, z0 - eps};
            case SOUTH -> new float[]{x0, y0, z0 + 1 + eps, x0 + 1, y0, z0 + 1 + eps, x0 + 1, y0 + 1, z0 + 1 + eps, x0, y0 + 1, z0 + 1 + eps};
            case WEST -> new float[]{x0 - eps, y0, z0, x0 - eps, y0, z0 + 1, x0 - eps, y0 + 1, z0 + 1, x0 - eps, y0 + 1, z0};
            case EAST -> new float[]{x0 + 1 + eps, y0, z0 + 1, x0 + 1 + eps, y0, z0, x0 + 1 + eps, y0 + 1, z0, x0 + 1 + eps, y0 + 1, z0 + 1};
        };
    }

    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        // Null when extraction found no drawable quad this frame.
        Frame frame = event.getLevelRenderState().getRenderData(RENDER_KEY);
        if (frame == null) return;
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack pose = event.getPoseStack();
        SubmitNodeCollector nodes = event.getSubmitNodeCollector();
        pose.pushPose();
        // Vertices are relative to the block the camera is in, keeping float coordinates small.
        double ox = Math.floor(camera.x), oy = Math.floor(camera.y), oz = Math.floor(camera.z);
        pose.translate(ox - camera.x, oy - camera.y, oz - camera.z);

        // Texture quads are drawn in one pass on the atlas of the first sprite; quads on other atlases are skipped.
        var quads = frame.quads();
        TextureAtlasSprite sheet0 = null;
        // Every texture quad whose sprite is on a different atlas from this one is left undrawn.
        for (var quad : quads) if (quad.sprite() != null) { sheet0 = quad.sprite(); break; }
        if (sheet0 != null) {
            var sheet = sheet0.atlasLocation();
            nodes.submitCustomGeometry(pose, RenderTypes.entityTranslucent(sheet), (last, vertices) -> {
                for (var quad : quads) {
                    var tex = quad.sprite();
                    if (tex == null || !tex.atlasLocation().equals(sheet)) continue;
                    // The whole sprite on each face.
                    float[] u = {tex.getU0(), tex.getU1(), tex.getU1(), tex.getU0()};
                    float[] v = {tex.getV1(), tex.getV1(), tex.getV0(), tex.getV0()};
                    emit(last, vertices, quad, 0, ox, oy, oz, u, v, 1);
                }
            });
        }
        // Each vortex rule draws its layers in order over all of its quads, one pass per layer, each lifted a step further out.
        List<Rule> drawn = new ArrayList<>();
        for (var first : quads) {
            var rule = first.rule();
            if (rule.layers().isEmpty() || drawn.contains(rule)) continue;
            drawn.add(rule);
            for (int i = 0; i < rule.layers().size(); i++) {
                var layer = rule.layers().get(i);
                // Stable rules get scale 1 and zero offsets, so the pattern stays centred.
                var shake = rule.unstable()
                    ? Vortex.shake(frame.time(), i)
                    : new Vortex.Shake(frame.time(), 1, 0, 0);
                // The fade distance doubles as the pattern's scale; the shake offsets are in its units.
                float ref = rule.none();
                // Layer i sits i lift steps out, so later layers draw over earlier ones.
                int lift = i;
                nodes.submitCustomGeometry(pose, RenderTypes.entityTranslucent(layer.texture()), (last, vertices) -> {
                    float[] u = new float[4];
                    float[] v = new float[4];
                    for (var quad : quads) {
                        if (quad.rule() != rule) continue;
                        for (int c = 0; c < 4; c++) {
                            float[] uv = Vortex.uv(layer, shake.time(), ref * shake.scale(),
                                quad.plane()[c * 2] - shake.a() * ref, quad.plane()[c * 2 + 1] - shake.b() * ref);
                            u[c] = uv[0];
                            v[c] = uv[1];
                        }
                        emit(last, vertices, quad, lift, ox, oy, oz, u, v, 1);
                    }
                });
            }
        }
        // Tears: a hole cut with the end portal render type, then the stage picture matching each face's opening.
        for (var first : quads) {
            var rule = first.rule();
            if (rule.stages().isEmpty() || drawn.contains(rule)) continue;
            drawn.add(rule);
            // When unstable, the tear shakes with the first layer's offsets.
            var shake = rule.unstable()
                ? Vortex.shake(frame.time(), 0)
                : new Vortex.Shake(frame.time(), 1, 0, 0);
            // The picture spans twice the size, centred on the shaken point.
            float wall = 2 * rule.size();
            float dx = shake.a() * rule.size(), dy = shake.b() * rule.size();
            int n = rule.stages().size();
            // Faces of the rule lying in the same plane share one hole.
            List<Quad> walls = new ArrayList<>();
            for (var quad : quads) {
                if (quad.rule() != rule) continue;
                boolean taken = false;
                // Same side and a first-corner offset within 0.01 of the plane means the same
                // plane; only the first such face carries the hole.
                for (var kept : walls) taken |= kept.side() == quad.side() && Math.abs(across(kept) - across(quad)) < 0.01f;
                if (!taken) walls.add(quad);
            }
            // The end portal type takes positions only, so no colour, uv or normal is set here.
            nodes.submitCustomGeometry(pose, RenderTypes.endPortal(), (last, vertices) -> {
                for (var quad : walls) {
                    float parted = rule.unstable() ? Tear.unstable(quad.open(), frame.time()) : quad.open();
                    float[] cuts = Tear.hole(Tear.holeStage(rule.stages(), parted));
                    for (int c = 0; c < cuts.length; c += 4) {
                        // Each strip of the stage's hole in plane units, shifted by the shake, drawn with both windings.
                        float a1 = (cuts[c] * 2 - 1) * rule.size() + dx, a2 = (cuts[c + 1] * 2 - 1) * rule.size() + dx;
                        float b2 = (1 - cuts[c + 2] * 2) * rule.size() + dy, b1 = (1 - cuts[c + 3] * 2) * rule.size() + dy;
                        float[][] p = {{a1, b1}, {a2, b1}, {a2, b2}, {a1, b2}};
                        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < 4; i++) {
                            var corner = p[pass == 0 ? i : 3 - i];
                            // The hole vertices get no lift, so every stage picture, lifted at
                            // least one step, draws over it.
                            float[] w = inWorld(quad, corner[0], corner[1]);
                            vertices.addVertex(last, (float) (w[0] - ox), (float) (w[1] - oy), (float) (w[2] - oz));
                        }
                    }
                }
            });
            // One pass per stage; a face draws only with the stage its opening selects.
            for (int idx = 0; idx < n; idx++) {
                int index = idx;
                // Stage idx draws at lift idx + 1, one step above the hole.
                nodes.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(rule.stages().get(idx).picture()), (last, vertices) -> {
                    float[] u = new float[4], v = new float[4];
                    for (var quad : quads) {
                        if (quad.rule() != rule) continue;
                        float parted = rule.unstable() ? Tear.unstable(quad.open(), frame.time()) : quad.open();
                        if (Tear.holeStage(rule.stages(), parted) != rule.stages().get(index)) continue;
                        for (int c = 0; c < 4; c++) {
                            // The shaken centre maps to 0.5. Example: size = 2 gives wall = 4, so
                            // a point 1 right of centre gets u = 0.75.
                            u[c] = 0.5f + (quad.plane()[c * 2] - dx) / wall;
                            v[c] = 0.5f - (quad.plane()[c * 2 + 1] - dy) / wall;
                        }
                        emit(last, vertices, quad, index + 1, ox, oy, oz, u, v, 1);
                    }
                });
            }
        }
        pose.popPose();
    }

    /** A quad's first-corner coordinate on the axis picked by its side's axis ordinal. */
    private static float across(Quad quad) {
        // Axis ordinals X, Y, Z are 0, 1, 2, picking the first corner's x, y or z, the coordinate
        // that is constant across the face.
        return quad.corners()[quad.side().getAxis().ordinal()];
    }

    /** World position of a point given in a quad's face-plane coordinates. */
    private static float[] inWorld(Quad quad, float a, float b) {
        float[] c = quad.corners();
        float[] p = quad.plane();
        var s = quad.side();
        return switch (s.getAxis()) {
            // Inverts the plane mapping using the first corner as anchor; a step of ±1 is its own
            // inverse.
            case X -> new float[]{c[0], c[1] - p[1] + b, c[2] + (a - p[0]) * s.getStepX()};
            case Z -> new float[]{c[0] - (a - p[0]) * s.getStepZ(), c[1] - p[1] + b, c[2]};
            default -> new float[]{c[0] + a - p[0], c[1], c[2] + (b - p[1]) * s.getStepY()};
        };
    }

    /** Emits a quad with both windings, pushed out along its face by lift steps, with per-corner uvs and alpha scaled by share. */
    private static void emit(PoseStack.Pose last, VertexConsumer vertices, Quad quad, int lift, double ox, double oy, double oz, float[] u, float[] v, float share) {
        var s = quad.side();
        // Each lift step moves the quad a little further out so stacked passes don't z-fight.
        float push = lift * 0.002f;
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < 4; i++) {
            // The second pass reverses corner order so one of the two windings survives back-face
            // culling from either side.
            int c = pass == 0 ? i : 3 - i;
            // Alpha stays within 0 to 1 here, so the cast fills the top byte with at most 255; the
            // colour channels stay white.
            int argb = ((int) (quad.alpha()[c] * share * 255)) << 24 | 0xFFFFFF;
            // The packed light is full block and sky light, so world lighting never dims the
            // overlay.
            vertices.addVertex(last, (float) (quad.corners()[c * 3] - ox) + push * s.getStepX(),
                    (float) (quad.corners()[c * 3 + 1] - oy) + push * s.getStepY(),
                    (float) (quad.corners()[c * 3 + 2] - oz) + push * s.getStepZ())
                .setColor(argb).setUv(u[c], v[c])
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                .setNormal(last, s.getStepX(), s.getStepY(), s.getStepZ());
        }
    }
}
