package com.evbenor.alchyx.client.miniature;

import com.evbenor.alchyx.miniature.BlockBox;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The blocks of one box, turned into quads once and drawn every frame after.
 *
 * <p>Every face that can be seen is culled against its neighbors in the box
 * and baked into one of three vertex layers, one per render type. Blocks that
 * have no model geometry are kept as items instead. Light is not baked: one
 * light value is applied to the whole box at draw time.
 */
public final class BoxMesh {

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /** Whether a state has any face of its own, memoised until the next reload. */
    private static final Map<BlockState, Boolean> HAS_GEOMETRY = new HashMap<>();

    public final Layer solid = new Layer();
    public final Layer cutout = new Layer();
    public final Layer translucent = new Layer();

    /** Blocks drawn as their items: those without a model or without model geometry. */
    public final List<ItemCell> items = new ArrayList<>();

    /** Faces baked, checked against the build budget. */
    private int faces;

    /** The generation this was baked against; a resource reload stales every mesh. */
    private final int builtFor;

    /** Bumped on every model bake. */
    private static volatile int reloads;

    private BoxMesh() {
        // The generation at construction time. isStale compares against it.
        this.builtFor = reloads;
    }

    /** Invalidate every stored mesh: a resource reload swapped the baked models. */
    public static void modelsReloaded() {
        reloads++;
        // The geometry memo was computed from the old models, so it goes too.
        HAS_GEOMETRY.clear();
    }

    /** True when the resources changed since this mesh was baked and it should be rebuilt. */
    public boolean isStale() {
        return builtFor != reloads;
    }

    /**
     * Vertex data for one render type: interleaved (x, y, z, u, v) floats and a
     * color per vertex, with each face's direction and light emission in side
     * tables.
     */
    public static final class Layer {
        private final FloatArrayList vertices = new FloatArrayList();
        private final IntArrayList colors = new IntArrayList();
        private final IntArrayList sides = new IntArrayList();
        private final IntArrayList emissions = new IntArrayList();

        public boolean isEmpty() {
            return sides.isEmpty();
        }

        /** Emit the whole layer with the given light, folding in each face's emission. */
        public void emit(PoseStack.Pose pose, VertexConsumer buffer, int light) {
            Matrix4f matrix = pose.pose();
            // Backing arrays can be longer than the data. Only the first count faces (20 floats
            // and 4 colors each) are read.
            float[] v = vertices.elements();
            int[] color = colors.elements();
            // The six face normals are transformed once per emit, indexed by ordinal, instead of
            // once per face.
            Vector3f[] normals = new Vector3f[DIRECTIONS.length];
            for (Direction d : DIRECTIONS) {
                normals[d.ordinal()] = pose.transformNormal(d.getUnitVec3f(), new Vector3f());
            }
            int count = sides.size();
            for (int f = 0; f < count; f++) {
                Vector3f normal = normals[sides.getInt(f)];
                int emission = emissions.getInt(f);
                // With no emission, the light passed in is used unchanged.
                int quadLight = emission == 0 ? light : LightCoordsUtil.lightCoordsWithEmission(light, emission);
                for (int k = 0; k < 4; k++) {
                    // Four vertices per face, five floats each. Example: face 2, vertex 1 starts
                    // at (2 × 4 + 1) × 5 = 45.
                    int i = (f * 4 + k) * 5;
                    float x = v[i];
                    float y = v[i + 1];
                    float z = v[i + 2];
                    // This is the matrix applied to (x, y, z, 1), written out by component.
                    buffer.addVertex(
                            matrix.m00() * x + matrix.m10() * y + matrix.m20() * z + matrix.m30(),
                            matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31(),
                            matrix.m02() * x + matrix.m12() * y + matrix.m22() * z + matrix.m32(),
                            color[f * 4 + k], v[i + 3], v[i + 4],
                            OverlayTexture.NO_OVERLAY,
                            quadLight,
                            normal.x(), normal.y(), normal.z()
                    );
                }
            }
        }

        private void add(BakedQuad quad, int x, int y, int z, int tint, float shade) {
            for (int k = 0; k < 4; k++) {
                Vector3fc pos = quad.position(k);
                long uv = quad.packedUV(k);
                // Offsetting by the cell puts every block of the box in one shared local space.
                vertices.add(pos.x() + x);
                vertices.add(pos.y() + y);
                vertices.add(pos.z() + z);
                vertices.add(UVPair.unpackU(uv));
                vertices.add(UVPair.unpackV(uv));
                // A tint of -1 (all bits set) is opaque white and leaves the baked color
                // unchanged. Shade scales RGB only; alpha is kept.
                int c = ARGB.multiply(tint, quad.bakedColors().color(k));
                colors.add(ARGB.color(
                        ARGB.alpha(c),
                        (int) (ARGB.red(c) * shade),
                        (int) (ARGB.green(c) * shade),
                        (int) (ARGB.blue(c) * shade)
                ));
            }
            sides.add(quad.direction().ordinal());
            // One entry per face here, against four per face in vertices and colors. emit indexes
            // both on that.
            emissions.add(quad.materialInfo().lightEmission());
        }
    }

    /**
     * The tint a block renders with, or 0 to resolve it from the block's tint
     * source against the host biome.
     */
    @FunctionalInterface
    public interface Tints {
        int tint(BlockState state, int x, int y, int z);
    }

    public static BoxMesh build(ClientLevel level, BlockPos biomeAt, BlockBox box, int maxFaces) {
        return build(level, biomeAt, box, maxFaces, null);
    }

    /**
     * Walk the box and bake what is visible.
     * @param maxFaces face budget; no further layer is started once it is reached
     * @param tints when non-null, supplies tints in place of resolving each one
     *        from the block's tint source
     */
    public static BoxMesh build(
            ClientLevel level, BlockPos biomeAt, BlockBox box, int maxFaces, @Nullable Tints tints
    ) {
        BoxMesh mesh = new BoxMesh();
        Minecraft minecraft = Minecraft.getInstance();
        BlockStateModelSet models = minecraft.getModelManager().getBlockStateModelSet();
        CardinalLighting shading = level.cardinalLighting();
        // Only used to resolve tints against the host biome, never rendered.
        MovingBlockRenderState tintGetter = new MovingBlockRenderState();
        tintGetter.biome = level.getBiome(biomeAt);

        // Reseeded per cell from the state's position seed, so rebuilding a box picks the same
        // model variants.
        RandomSource random = RandomSource.create(0);
        List<BlockStateModelPart> parts = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Top layer first; a trimmed box skips its outer shell of cells.
        int inset = box.trimmed ? 1 : 0;
        // A trimmed box drops its top layer and x/z rim but keeps y = 0. The budget is checked
        // only between layers, so a started layer always finishes and the total may exceed
        // maxFaces.
        for (int y = box.sizeY - 1 - inset; y >= 0 && mesh.faces < maxFaces; y--) {
            for (int x = inset; x < box.sizeX - inset; x++) {
                for (int z = inset; z < box.sizeZ - inset; z++) {
                    BlockState state = box.get(x, y, z);
                    if (state.isAir()) {
                        continue;
                    }
                    // Non-model shapes and models with no quads become item cells instead of
                    // faces.
                    if (state.getRenderShape() != RenderShape.MODEL || !hasGeometry(models, state)) {
                        ItemCell cell = itemCell(level, state, x, y, z);
                        if (cell != null) {
                            mesh.items.add(cell);
                        }
                        continue;
                    }
                    pos.set(x, y, z);
                    int own = tints == null ? 0 : tints.tint(state, x, y, z);
                    random.setSeed(state.getSeed(pos));
                    parts.clear();
                    models.get(state).collectParts(random, parts);
                    for (BlockStateModelPart part : parts) {
                        for (Direction d : DIRECTIONS) {
                            List<BakedQuad> quads = part.getQuads(d);
                            // An empty side is skipped before its neighbour is looked up.
                            if (!quads.isEmpty() && !hidden(box, state, x, y, z, d)) {
                                mesh.add(quads, state, tintGetter, pos, shading, own);
                            }
                        }
                        // Quads with no cull face are never culled.
                        mesh.add(part.getQuads(null), state, tintGetter, pos, shading, own);
                    }
                }
            }
        }

        return mesh;
    }

    private void add(
            List<BakedQuad> quads, BlockState state, MovingBlockRenderState tintGetter,
            BlockPos pos, CardinalLighting shading, int own
    ) {
        for (BakedQuad quad : quads) {
            BakedQuad.MaterialInfo material = quad.materialInfo();
            // -1 means untinted. It stays -1 when the block has no tint source for this index.
            int tint = -1;
            if (material.isTinted()) {
                if (own != 0) {
                    tint = own;
                } else {
                    BlockTintSource source = Minecraft.getInstance().getBlockColors()
                            .getTintSource(state, material.tintIndex());
                    if (source != null) {
                        // Forced opaque so the tint never changes the face's alpha.
                        tint = ARGB.opaque(source.colorInWorld(state, tintGetter, pos));
                    }
                }
            }
            // Directional shading is baked into the vertex color, since no light is baked here.
            float shade = material.shade() ? shading.byFace(quad.direction()) : 1;
            Layer layer = switch (material.layer()) {
                case SOLID -> solid;
                case CUTOUT -> cutout;
                case TRANSLUCENT -> translucent;
            };
            layer.add(quad, pos.getX(), pos.getY(), pos.getZ(), tint, shade);
            faces++;
        }
    }

    /** Whether the face toward `d` is covered by its neighbor inside the box. */
    private static boolean hidden(
            BlockBox box, BlockState state, int x, int y, int z, Direction d
    ) {
        int nx = x + d.getStepX();
        int ny = y + d.getStepY();
        int nz = z + d.getStepZ();
        if (ny < 0) {
            // This also means bottom faces of the lowest layer are never drawn.
            return true; // below the box
        }
        if (box.trimmed && (nx <= 0 || nz <= 0 || nx >= box.sizeX - 1 || nz >= box.sizeZ - 1 || ny >= box.sizeY - 1)) {
            // Cells on the trimmed rim are not drawn, so nothing there can cover the face.
            return false; // faces toward the trimmed edge are always drawn
        }
        BlockState neighbor = box.get(nx, ny, nz);
        return neighbor.isSolidRender() || state.skipRendering(neighbor, d);
    }

    private static boolean hasGeometry(BlockStateModelSet models, BlockState state) {
        return HAS_GEOMETRY.computeIfAbsent(state, s -> {
            List<BlockStateModelPart> parts = new ArrayList<>();
            // The fixed seed means the answer comes from one variant pick and is memoised per
            // state, not per position.
            models.get(s).collectParts(RandomSource.create(42), parts);
            for (BlockStateModelPart part : parts) {
                if (!part.getQuads(null).isEmpty()) {
                    return true;
                }
                for (Direction d : DIRECTIONS) {
                    if (!part.getQuads(d).isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static @Nullable ItemCell itemCell(ClientLevel level, BlockState state, int x, int y, int z) {
        ItemStack stack = new ItemStack(state.getBlock());
        // A block with no item gives an empty stack and is left out of the mesh entirely.
        if (stack.isEmpty()) {
            return null;
        }
        ItemStackRenderState item = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver()
                .updateForTopItem(item, stack, ItemDisplayContext.NONE, level, null, 0);
        float turn = 0;
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // The facing's y rotation is negated to turn the item the same way.
            turn = -state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
        }
        return new ItemCell(x, y, z, item, turn);
    }

    public record ItemCell(int x, int y, int z, ItemStackRenderState item, float turn) {
    }

    public static void clearCaches() {
        // Only the geometry memo is cleared. Stored meshes are marked stale only by
        // modelsReloaded.
        HAS_GEOMETRY.clear();
    }

}
