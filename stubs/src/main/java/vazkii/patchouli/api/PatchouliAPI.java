// Stand-in for Patchouli's PatchouliAPI, holding only what this mod calls.
package vazkii.patchouli.api;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Patchouli's entry point for other mods. */
public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI();

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    /** Matchers, multiblocks and the multiblock registry. */
    public static final class IPatchouliAPI {
        private final Map<Identifier, IMultiblock> multiblocks = new HashMap<>();

        public IStateMatcher airMatcher() {
            return matcher(null, BlockState::isAir);
        }

        public IStateMatcher predicateMatcher(BlockState display, Predicate<BlockState> predicate) {
            return matcher(display, predicate);
        }

        private static IStateMatcher matcher(@Nullable BlockState display, Predicate<BlockState> predicate) {
            return new IStateMatcher() {
                @Override
                public @Nullable BlockState getDisplayedState() {
                    return display;
                }

                @Override
                public Predicate<BlockState> getStatePredicate() {
                    return predicate;
                }
            };
        }

        public IMultiblock makeSparseMultiblock(Map<BlockPos, IStateMatcher> cells) {
            return new Sparse(Map.copyOf(cells));
        }

        /** Throws IllegalArgumentException for an id that is taken. */
        public IMultiblock registerMultiblock(Identifier id, IMultiblock multiblock) {
            // Unlike Patchouli, which sets the multiblock's id when it registers it, this stub
            // leaves the id alone, so getId gives null unless setId was called first.
            if (multiblocks.putIfAbsent(id, multiblock) != null) throw new IllegalArgumentException("Multiblock " + id + " already registered");
            return multiblock;
        }

        public @Nullable IMultiblock getMultiblock(Identifier id) {
            return multiblocks.get(id);
        }
    }

    /** A multiblock of the given cells only. */
    private static final class Sparse implements IMultiblock {
        private final Map<BlockPos, IStateMatcher> cells;
        private Identifier id;
        private Vec3i viewOffset = Vec3i.ZERO;

        Sparse(Map<BlockPos, IStateMatcher> cells) {
            this.cells = cells;
        }

        @Override
        public IMultiblock setId(Identifier id) {
            this.id = id;
            return this;
        }

        @Override
        public Identifier getId() {
            return id;
        }

        @Override
        public IMultiblock offsetView(int x, int y, int z) {
            viewOffset = new Vec3i(x, y, z);
            return this;
        }

        @Override
        public Vec3i getViewOffset() {
            return viewOffset;
        }

        @Override
        public Vec3i getSize() {
            if (cells.isEmpty()) return Vec3i.ZERO;
            int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
            int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            for (BlockPos p : cells.keySet()) {
                int[] c = {p.getX(), p.getY(), p.getZ()};
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], c[i]);
                    max[i] = Math.max(max[i], c[i]);
                }
            }
            return new Vec3i(max[0] - min[0] + 1, max[1] - min[1] + 1, max[2] - min[2] + 1);
        }

        @Override
        public Map<BlockPos, IStateMatcher> cells() {
            return cells;
        }
    }
}
