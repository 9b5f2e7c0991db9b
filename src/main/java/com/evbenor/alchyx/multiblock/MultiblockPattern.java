/*
 * Describes a multiblock structure as stacked character grids keyed to PatternKey entries, with an
 * optional parallel result grid keyed to ResultKey entries, and derives world checks, conversion
 * lists, build blueprints and preview looks from it. Decoding goes through CODEC, whose validate
 * step rejects patterns without a core block, with ragged or unkeyed grids, or with other than
 * exactly one core cell; the cell walks below rely on those checks. Grid cells map to offsets from
 * the core cell, with columns as x, layers as y and rows as z, and every walk over cells goes
 * through forEachCell, which turns each offset by a Rotation usually taken from rotationFor.
 * findProblem, consumed and blueprint turn world states back by the inverse rotation so they are
 * judged in the pattern's own frame. The look builders place cells around BlockPos.ZERO and finish
 * with joinStairs to give stairs their corner shapes.
 */
package com.evbenor.alchyx.multiblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;

import org.jspecify.annotations.Nullable;

/**
 * Each layer is a list of rows and each row a string whose characters are keys into key; result,
 * when present, must have the same shape and uses resultKey. coreCell holds the {layer, row, col}
 * of the core cell and is derived, never decoded.
 */
public record MultiblockPattern(Optional<Block> core, Optional<Direction> front, List<List<String>> layers,
		Map<String, PatternKey> key, Optional<List<List<String>>> result, Map<String, ResultKey> resultKey,
		Map<String, BlockPos> anchors, int[] coreCell) {
	/**
	 * Codec for the three-level grid: a list of layers, each a list of row strings.
	 */
	private static final Codec<List<List<String>>> GRID = Codec.STRING.listOf().listOf();

	/**
	 * coreCell is not a codec field; the seven-argument constructor recomputes it, and validate
	 * runs after construction, so it sees the derived cell.
	 */
	public static final Codec<MultiblockPattern> CODEC = RecordCodecBuilder.<MultiblockPattern>create(instance -> instance
			.group(
					BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("core").forGetter(MultiblockPattern::core),
					Direction.CODEC.optionalFieldOf("front").forGetter(MultiblockPattern::front),
					GRID.fieldOf("layers").forGetter(MultiblockPattern::layers),
					Codec.unboundedMap(Codec.STRING, PatternKey.CODEC).fieldOf("key").forGetter(MultiblockPattern::key),
					GRID.optionalFieldOf("result").forGetter(MultiblockPattern::result),
					Codec.unboundedMap(Codec.STRING, ResultKey.CODEC)
							.optionalFieldOf("result_key", Map.of()).forGetter(MultiblockPattern::resultKey),
					Codec.unboundedMap(Codec.STRING, BlockPos.CODEC)
							.optionalFieldOf("anchors", Map.of()).forGetter(MultiblockPattern::anchors))
			.apply(instance, MultiblockPattern::new))
			.validate(MultiblockPattern::validate);

	/**
	 * Finds the core cell here so that decoded and hand-built patterns both get a coreCell.
	 */
	public MultiblockPattern(Optional<Block> core, Optional<Direction> front, List<List<String>> layers,
			Map<String, PatternKey> key, Optional<List<List<String>>> result, Map<String, ResultKey> resultKey,
			Map<String, BlockPos> anchors) {
		this(core, front, layers, key, result, resultKey, anchors, findCoreCell(layers, key));
	}

	/**
	 * Scans in layer, row, column order and returns the first cell whose key entry reports
	 * isCore(); characters with no key entry are skipped rather than failing.
	 */
	private static int[] findCoreCell(List<List<String>> layers, Map<String, PatternKey> key) {
		for (int layer = 0; layer < layers.size(); layer++) {
			for (int row = 0; row < layers.get(layer).size(); row++) {
				String line = layers.get(layer).get(row);
				for (int col = 0; col < line.length(); col++) {
					PatternKey entry = key.get(String.valueOf(line.charAt(col)));
					if (entry != null && entry.isCore()) return new int[] { layer, row, col };
				}
			}
		}
		// With no core cell all three indices are -1; validate rejects such a pattern, so later
		// offset math never sees these values after decoding.
		return new int[] { -1, -1, -1 };
	}

	public Block coreBlock() {
		// Throws when core is empty; validate refuses that case for decoded patterns.
		return core.orElseThrow();
	}

	public Rotation rotationFor(BlockState coreState) {
		return rotationFor(front, coreState);
	}

	/**
	 * Returns NONE when the pattern has no front or the core block has no horizontal facing.
	 * Otherwise it counts clockwise quarter turns from front to the actual facing using the
	 * horizontal data values (SOUTH 0, WEST 1, NORTH 2, EAST 3): front NORTH and facing EAST give
	 * floorMod(3 - 2, 4) = 1, so CLOCKWISE_90; facing WEST gives floorMod(1 - 2, 4) = 3, so
	 * COUNTERCLOCKWISE_90.
	 */
	public static Rotation rotationFor(Optional<Direction> front, BlockState coreState) {
		if (front.isEmpty() || !coreState.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
			return Rotation.NONE;

		Direction facing = coreState.getValue(BlockStateProperties.HORIZONTAL_FACING);
		int steps = Math.floorMod(facing.get2DDataValue() - front.get().get2DDataValue(), 4);
		return switch (steps) {
		case 1 -> Rotation.CLOCKWISE_90;
		case 2 -> Rotation.CLOCKWISE_180;
		case 3 -> Rotation.COUNTERCLOCKWISE_90;
		default -> Rotation.NONE;
		};
	}

	/**
	 * Only the quarter turns swap; NONE and CLOCKWISE_180 undo themselves.
	 */
	public static Rotation inverse(Rotation rotation) {
		return switch (rotation) {
		case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
		case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
		default -> rotation;
		};
	}

	/**
	 * Turns the stored offset with the same rotation as the structure so an anchor follows the
	 * machine's orientation; an unknown name gives null.
	 */
	@Nullable
	public BlockPos anchor(BlockPos core, Rotation rotation, String name) {
		BlockPos offset = anchors.get(name);
		return offset == null ? null : core.offset(offset.rotate(rotation));
	}

	private static DataResult<MultiblockPattern> validate(MultiblockPattern pattern) {
		List<List<String>> layers = pattern.layers;

		if (pattern.core.isEmpty())
			return DataResult.error(() -> "\"core\" (the machine's core block id) is missing");
		// The first layer and first row must exist before the dimensions are read from them below.
		if (layers.isEmpty() || layers.getFirst().isEmpty())
			return DataResult.error(() -> "\"layers\" is empty");

		int rows = layers.getFirst().size();
		int cols = layers.getFirst().getFirst().length();

		// Every grid is measured against the first layer's first row, so all later index math can
		// assume a full rectangular box.
		String shapeError = checkShape("layers", layers, layers.size(), rows, cols, pattern.key.keySet());
		if (shapeError != null) return DataResult.error(() -> shapeError);

		// Multi-character keys could never match, because grid lookups always use a single
		// character.
		for (String symbol : pattern.key.keySet())
			if (symbol.length() != 1)
				return DataResult.error(() -> "key \"" + symbol + "\" must be a single character");

		// This lookup cannot return null because checkShape has already rejected any character
		// without a key entry.
		int matrices = 0;
		for (List<String> grid : layers)
			for (String line : grid)
				for (char c : line.toCharArray())
					if (pattern.key.get(String.valueOf(c)).isCore()) matrices++;
		// Copied into a final local so the error lambda can capture it.
		int found = matrices;
		if (found != 1)
			return DataResult.error(() -> "the grid must contain exactly one core (\"core\": true), found " + found);

		// The result grid must have the same box as layers and use only result_key symbols.
		if (pattern.result.isPresent()) {
			String resultError = checkShape("result", pattern.result.get(), layers.size(), rows, cols, pattern.resultKey.keySet());
			if (resultError != null) return DataResult.error(() -> resultError);

			for (String symbol : pattern.resultKey.keySet())
				if (symbol.length() != 1)
					return DataResult.error(() -> "result_key \"" + symbol + "\" must be a single character");

			// Safe only after the single-core check above, which makes coreCell a real cell.
			int[] m = pattern.matrixCell();
			// resultAt gives null for keep entries, so any non-null value means the core itself
			// would be converted.
			if (pattern.resultAt(m[0], m[1], m[2]) != null)
				return DataResult.error(() -> "the result at the core position must be \"keep\"");
		}
		return DataResult.success(pattern);
	}

	/**
	 * Returns the first problem found, with layers counted from 1 in messages, or null when the
	 * grid is a full box of known symbols.
	 */
	@Nullable
	private static String checkShape(String name, List<List<String>> grid, int layers, int rows, int cols,
			Set<String> symbols) {
		if (grid.size() != layers)
			return "\"" + name + "\" has " + grid.size() + " layers, expected " + layers;

		for (int layer = 0; layer < grid.size(); layer++) {
			List<String> lines = grid.get(layer);
			int l = layer + 1;
			if (lines.size() != rows)
				return "\"" + name + "\" layer " + l + " has " + lines.size() + " rows, expected " + rows;

			for (String line : lines) {
				if (line.length() != cols)
					return "\"" + name + "\" row \"" + line + "\" in layer " + l
							+ " is not " + cols + " characters long";
				for (char c : line.toCharArray())
					if (!symbols.contains(String.valueOf(c)))
						return "character '" + c + "' in \"" + name + "\" layer " + l + " has no entry in its key";
			}
		}
		return null;
	}

	private int[] matrixCell() {
		return coreCell;
	}

	/**
	 * Assumes the indices lie inside the validated box and that the character has a key entry.
	 */
	private PatternKey entryAt(int layer, int row, int col) {
		return key.get(String.valueOf(layers.get(layer).get(row).charAt(col)));
	}

	/**
	 * Null means no change at this cell: no result grid, a symbol missing from resultKey, or an
	 * entry marked keep.
	 */
	@Nullable
	private ResultKey resultAt(int layer, int row, int col) {
		if (result.isEmpty()) return null;
		ResultKey entry = resultKey.get(String.valueOf(result.get().get(layer).get(row).charAt(col)));
		return entry == null || entry.keep() ? null : entry;
	}

	/**
	 * Height, depth and width come from the first layer and row; validation makes every layer and
	 * row the same size.
	 */
	private int height() {
		return layers.size();
	}

	private int depth() {
		return layers.getFirst().size();
	}

	private int width() {
		return layers.getFirst().getFirst().length();
	}

	/**
	 * Offsets are relative to the core with col as x, layer as y and row as z. For a 3-layer,
	 * 3-row, 5-column grid with the core at layer 0, row 1, col 2, the minimum is (-2, 0, -1) and
	 * maxOffset gives (2, 2, 1).
	 */
	public BlockPos minOffset() {
		int[] m = matrixCell();
		return new BlockPos(-m[2], -m[0], -m[1]);
	}

	public BlockPos maxOffset() {
		int[] m = matrixCell();
		return new BlockPos(width() - 1 - m[2], height() - 1 - m[0], depth() - 1 - m[1]);
	}

	public Iterable<BlockPos> allPositions(BlockPos matrix) {
		return allPositions(matrix, Rotation.NONE);
	}

	/**
	 * Rotation can swap and negate axes, so the box corners are rebuilt per axis. With
	 * CLOCKWISE_90 turning (x, y, z) into (-z, y, x), the corners (-2, 0, -1) and (2, 2, 1) become
	 * (1, 0, -2) and (-1, 2, 2), giving the box (-1, 0, -2) to (1, 2, 2).
	 */
	public Iterable<BlockPos> allPositions(BlockPos matrix, Rotation rotation) {
		BlockPos a = minOffset().rotate(rotation);
		BlockPos b = maxOffset().rotate(rotation);
		return BlockPos.betweenClosed(
				matrix.offset(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
				matrix.offset(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())));
	}

	/**
	 * Same per-axis box as allPositions, tested by arithmetic instead of iteration.
	 */
	public boolean contains(BlockPos matrix, Rotation rotation, BlockPos pos) {
		BlockPos a = minOffset().rotate(rotation);
		BlockPos b = maxOffset().rotate(rotation);
		int dx = pos.getX() - matrix.getX(), dy = pos.getY() - matrix.getY(), dz = pos.getZ() - matrix.getZ();
		return dx >= Math.min(a.getX(), b.getX()) && dx <= Math.max(a.getX(), b.getX())
				&& dy >= Math.min(a.getY(), b.getY()) && dy <= Math.max(a.getY(), b.getY())
				&& dz >= Math.min(a.getZ(), b.getZ()) && dz <= Math.max(a.getZ(), b.getZ());
	}

	/**
	 * Cells whose entry is air or any are left out; positions are made immutable before they are
	 * stored in the set.
	 */
	public Set<BlockPos> occupiedPositions(BlockPos matrix, Rotation rotation) {
		Set<BlockPos> found = new HashSet<>();
		forEachCell(matrix, rotation, (entry, converted, pos, dx, dy, dz, layer) -> {
			if (!entry.air() && !entry.any()) found.add(pos.immutable());
			return null;
		});
		return found;
	}

	public boolean isWithinStructure(BlockPos matrix, BlockPos pos) {
		BlockPos min = minOffset(), max = maxOffset();
		// The largest horizontal distance from the core to the box edge; with a front the
		// structure may be turned any quarter turn about the core, so a square of this half-width
		// covers every orientation. For x from -2 to 2 and z from -1 to 1 the reach is 2.
		int reach = Math.max(Math.max(-min.getX(), max.getX()), Math.max(-min.getZ(), max.getZ()));

		// Without a front the structure is never rotated, so the exact unrotated box is enough.
		if (front.isEmpty()) return contains(matrix, Rotation.NONE, pos);

		return Math.abs(pos.getX() - matrix.getX()) <= reach
				&& Math.abs(pos.getZ() - matrix.getZ()) <= reach
				&& pos.getY() - matrix.getY() >= min.getY()
				&& pos.getY() - matrix.getY() <= max.getY();
	}

	@Nullable
	private String forEachCell(BlockPos matrix, CellVisitor visitor) {
		return forEachCell(matrix, Rotation.NONE, visitor);
	}

	/**
	 * Visits every cell, layer by layer, then row, then column, giving the visitor both the
	 * pattern-frame offsets and the rotated world position. The first non-null string from the
	 * visitor stops the walk and is returned; visitors that only collect data return null so every
	 * cell is seen.
	 */
	@Nullable
	private String forEachCell(BlockPos matrix, Rotation rotation, CellVisitor visitor) {
		int[] m = matrixCell();
		for (int layer = 0; layer < height(); layer++)
			for (int row = 0; row < depth(); row++)
				for (int col = 0; col < width(); col++) {
					int dx = col - m[2], dy = layer - m[0], dz = row - m[1];
					String found = visitor.visit(entryAt(layer, row, col), resultAt(layer, row, col),
							matrix.offset(new BlockPos(dx, dy, dz).rotate(rotation)), dx, dy, dz, layer);
					if (found != null) return found;
				}
		return null;
	}

	@Nullable
	public String findProblem(Level level, BlockPos matrix) {
		return findProblem(level, matrix, Rotation.NONE);
	}

	/**
	 * Returns a message for the first cell that does not match, in forEachCell order, or null when
	 * the whole structure is correct.
	 */
	@Nullable
	public String findProblem(Level level, BlockPos matrix, Rotation rotation) {
		BlockPos min = minOffset(), max = maxOffset();
		Block coreBlock = coreBlock();
		Rotation back = inverse(rotation);

		return forEachCell(matrix, rotation, (entry, converted, pos, dx, dy, dz, layer) -> {
			BlockState worldState = level.getBlockState(pos);
			String where = " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " (layer " + (layer + 1) + ")";

			// A cell with a result entry passes when ShellParts.isPart holds for its world state.
			if (converted != null && ShellParts.isPart(worldState)) return null;
			// A cell already holding its real result block also passes, so a structure that has
			// been converted is not reported as a mismatch.
			if (converted != null && converted.real() && worldState.is(converted.block().orElseThrow())) return null;

			// Turns the world state back into the pattern's frame so matchesOriginal and the
			// facing and stair rules below, which use unrotated offsets, compare like with like.
			BlockState state = rotation == Rotation.NONE ? worldState : worldState.rotate(back);
			if (!entry.matchesOriginal(state, coreBlock)) return entry.describe(coreBlock) + " needed" + where;

			if (entry.facing().isPresent() && entry.facingCheck()) {
				Direction expected = expectedFacing(entry.facing().get(), dx, dy, dz);
				Direction actual = facingOf(state);
				// A block with no direction-valued facing property gives null and is not checked
				// here.
				if (actual != null && actual != expected)
					return entry.describe(coreBlock) + " must point "
							+ (entry.facing().get() == PatternKey.FacingRule.CENTER ? "toward the center"
									: "away from the center") + where;
			}

			// Plain entries are done here; stair entries also need the three stair properties
			// before their shape rule can be read.
			if (entry.stairs().isEmpty()) return null;
			if (!state.hasProperty(StairBlock.FACING) || !state.hasProperty(StairBlock.HALF)
					|| !state.hasProperty(StairBlock.SHAPE))
				return "stairs needed" + where;

			String problem = switch (entry.stairs().get()) {
			case FACE_CENTER -> checkFaceCenter(state, dx, dy, dz);
			case ROOF_EDGE -> checkRoofEdge(state, dx, dz, min, max);
			case ROOF_CORNER -> checkRoofCorner(state, dx, dz, min, max);
			};
			return problem == null ? null : problem + where;
		});
	}

	/**
	 * Cells on the vertical axis through the core point down if above it and up otherwise; others
	 * use the nearest horizontal direction toward the core. For dx = 2, dz = -1 the vector (-2, 0,
	 * 1) is closest to WEST.
	 */
	private static Direction expectedFacing(PatternKey.FacingRule rule, int dx, int dy, int dz) {
		Direction toCenter = dx == 0 && dz == 0
				? (dy > 0 ? Direction.DOWN : Direction.UP)
				: Direction.getApproximateNearest(-dx, 0, -dz);
		return rule == PatternKey.FacingRule.CENTER ? toCenter : toCenter.getOpposite();
	}

	@Nullable
	private static Direction facingOf(BlockState state) {
		// Looks the property up by the name facing, so blocks whose facing property has another
		// type give null.
		Property<?> property = state.getBlock().getStateDefinition().getProperty("facing");
		return property != null && state.getValue(property) instanceof Direction direction ? direction : null;
	}

	/**
	 * Only sets facing when the block's facing property holds Direction values and allows the
	 * wanted one; otherwise the state is returned unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static BlockState withFacing(BlockState state, Direction direction) {
		Property<?> property = state.getBlock().getStateDefinition().getProperty("facing");
		if (property instanceof EnumProperty<?> enumProperty
				&& enumProperty.getValueClass() == Direction.class
				&& enumProperty.getPossibleValues().contains(direction))
			return state.setValue((EnumProperty<Direction>) enumProperty, direction);
		return state;
	}

	@Nullable
	private static String checkFaceCenter(BlockState state, int dx, int dy, int dz) {
		// Cells directly above or below the core skip the direction test and are checked only for
		// half.
		if (dx != 0 || dz != 0) {
			Direction towardCenter = Direction.getApproximateNearest(-dx, 0, -dz);
			if (state.getValue(StairBlock.FACING) != towardCenter)
				return "stairs must face the center (tall side toward it)";
		}
		// Cells below the core must be bottom halves; the core layer and everything above must be
		// top halves.
		Half expectedHalf = dy < 0 ? Half.BOTTOM : Half.TOP;
		if (state.getValue(StairBlock.HALF) != expectedHalf)
			return dy < 0 ? "stairs must sit on the floor (not upside down)"
					: "stairs must be upside down, attached to the roof";
		return null;
	}

	@Nullable
	private static String checkRoofEdge(BlockState state, int dx, int dz, BlockPos min, BlockPos max) {
		if (state.getValue(StairBlock.HALF) != Half.BOTTOM)
			return "roof stairs must not be upside down";

		Direction towardCenter;
		// The first matching edge wins, so a cell on both an x edge and a z edge must face east or
		// west; cells on no edge are accepted as they are.
		if (dx == min.getX()) towardCenter = Direction.EAST;
		else if (dx == max.getX()) towardCenter = Direction.WEST;
		else if (dz == min.getZ()) towardCenter = Direction.SOUTH;
		else if (dz == max.getZ()) towardCenter = Direction.NORTH;
		else return null;

		if (state.getValue(StairBlock.FACING) != towardCenter)
			return "roof stairs must have their tall side toward the middle of the roof";
		return null;
	}

	@Nullable
	private static String checkRoofCorner(BlockState state, int dx, int dz, BlockPos min, BlockPos max) {
		if (state.getValue(StairBlock.HALF) != Half.BOTTOM)
			return "roof corner stairs must not be upside down";

		// A corner cell may face along either axis toward the middle of the roof, but its shape
		// must be an outer corner.
		Direction alongX = dx == min.getX() ? Direction.EAST : Direction.WEST;
		Direction alongZ = dz == min.getZ() ? Direction.SOUTH : Direction.NORTH;

		Direction facing = state.getValue(StairBlock.FACING);
		if (facing != alongX && facing != alongZ)
			return "roof corner stairs must face the middle of the roof";

		StairsShape shape = state.getValue(StairBlock.SHAPE);
		if (shape != StairsShape.OUTER_LEFT && shape != StairsShape.OUTER_RIGHT)
			return "roof corner stairs must join both edges (outer corner)";
		return null;
	}

	public List<Conversion> conversions(BlockPos matrix) {
		return conversions(matrix, Rotation.NONE);
	}

	/**
	 * Collects every cell with a result, flagging cells whose pattern entry is air as optional,
	 * and orders them by squared distance from the core so the nearest are handled first.
	 */
	public List<Conversion> conversions(BlockPos matrix, Rotation rotation) {
		List<Conversion> found = new ArrayList<>();
		forEachCell(matrix, rotation, (entry, converted, pos, dx, dy, dz, layer) -> {
			if (converted != null) found.add(new Conversion(pos, converted, rotation, entry.air()));
			return null;
		});
		found.sort(Comparator.comparingDouble(c -> c.pos().distSqr(matrix)));
		return found;
	}

	public List<Map.Entry<BlockPos, Predicate<BlockState>>> consumed(BlockPos matrix) {
		return consumed(matrix, Rotation.NONE);
	}

	/**
	 * Each predicate turns the candidate state back into the pattern frame before testing it,
	 * matching how findProblem judges the same cell.
	 */
	public List<Map.Entry<BlockPos, Predicate<BlockState>>> consumed(BlockPos matrix, Rotation rotation) {
		List<Map.Entry<BlockPos, Predicate<BlockState>>> found = new ArrayList<>();
		Rotation back = inverse(rotation);
		forEachCell(matrix, rotation, (entry, converted, pos, dx, dy, dz, layer) -> {
			if (entry.consumed()) {
				Block coreBlock = coreBlock();
				Predicate<BlockState> test = state -> entry.matchesOriginal(state.rotate(back), coreBlock);
				found.add(Map.entry(pos, test));
			}
			return null;
		});
		return found;
	}

	public record Conversion(BlockPos pos, ResultKey result, Rotation rotation, boolean optional) {
		/**
		 * The disguise is worked out in the pattern frame and then turned back into the world's
		 * orientation.
		 */
		public BlockState disguise(BlockState original) {
			if (rotation == Rotation.NONE) return result.disguiseFor(original);
			return result.disguiseFor(original.rotate(inverse(rotation))).rotate(rotation);
		}

		/**
		 * A real result is done once its block is present; otherwise the check goes to
		 * ShellParts.isShell.
		 */
		public boolean isDone(BlockState current) {
			return result.real() ? current.is(result.block().orElseThrow()) : ShellParts.isShell(current);
		}

		/**
		 * Only optional cells can be skipped, and only while they hold something that is neither
		 * air nor the finished result.
		 */
		public boolean skipped(BlockState current) {
			return optional && !current.isAir() && !isDone(current);
		}
	}

	public record LookCell(BlockPos offset, BlockState state) {
		public static final Codec<LookCell> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				BlockPos.CODEC.fieldOf("o").forGetter(LookCell::offset),
				BlockState.CODEC.fieldOf("s").forGetter(LookCell::state))
				.apply(instance, LookCell::new));
	}

	public record Placement(BlockPos pos, BlockState state, List<BlockState> options,
			java.util.function.Predicate<BlockState> accepts, boolean oriented) {
		/**
		 * Single-state form: the only option is that state, and the accepts test compares by
		 * identity.
		 */
		public Placement(BlockPos pos, BlockState state) {
			this(pos, state, List.of(state), candidate -> candidate == state, false);
		}

		/**
		 * Listed options always satisfy the placement; the looser accepts test is used only when
		 * no facing or stair orientation is required.
		 */
		public boolean satisfiedBy(BlockState current) {
			return options.contains(current) || (!oriented && accepts.test(current));
		}
	}

	public List<Placement> blueprint(BlockPos core) {
		return blueprint(core, Rotation.NONE);
	}

	/**
	 * Builds one placement per cell except core and any cells and entries without an example
	 * state. Each option is oriented in the pattern frame, stairs first and then facing, before
	 * being turned by the rotation; the first example stays first as the default state.
	 */
	public List<Placement> blueprint(BlockPos core, Rotation rotation) {
		BlockPos min = minOffset(), max = maxOffset();
		Rotation back = inverse(rotation);
		Block coreBlock = coreBlock();
		List<Placement> found = new ArrayList<>();
		forEachCell(core, rotation, (entry, converted, pos, dx, dy, dz, layer) -> {
			if (entry.isCore() || entry.any()) return null;
			BlockState first = entry.exampleState();
			if (first == null) return null;

			List<BlockState> options = new ArrayList<>();
			options.add(first);
			for (BlockState other : entry.exampleStates())
				if (!options.contains(other)) options.add(other);

			List<BlockState> shaped = new ArrayList<>();
			for (BlockState option : options) {
				BlockState state = option;
				if (entry.stairs().isPresent() && state.hasProperty(StairBlock.FACING)
						&& state.hasProperty(StairBlock.HALF))
					state = orientStairs(state, entry.stairs().get(), dx, dy, dz, min, max);
				if (entry.facing().isPresent())
					state = withFacing(state, expectedFacing(entry.facing().get(), dx, dy, dz));
				shaped.add(state.rotate(rotation));
			}

			// Oriented placements will not take just any state that matches, because a wrongly
			// turned block would still pass matchesOriginal.
			boolean oriented = entry.stairs().isPresent() || entry.facing().isPresent();
			found.add(new Placement(pos.immutable(), shaped.get(0),
					List.copyOf(shaped), state -> entry.matchesOriginal(state.rotate(back), coreBlock),
					oriented));
			return null;
		});
		return found;
	}

	public record PreviewCell(BlockPos offset, @Nullable BlockState display, java.util.function.Predicate<BlockState> accepts) {}

	/**
	 * Preview cells sit around BlockPos.ZERO with no rotation. Stair shapes are joined across all
	 * blueprint cells before lookup; any cells are left out, air cells are kept with a null
	 * display so their accepts test still applies, and non-air cells with no blueprint state are
	 * dropped.
	 */
	public List<PreviewCell> previewCells() {
		List<LookCell> built = new ArrayList<>();
		for (Placement placement : blueprint(BlockPos.ZERO))
			built.add(new LookCell(placement.pos(), placement.state()));
		Map<BlockPos, BlockState> shown = new HashMap<>();
		for (LookCell cell : joinStairs(built)) shown.put(cell.offset(), cell.state());
		BlockState coreState = coreBlock().defaultBlockState();
		if (front.isPresent()) coreState = withFacing(coreState, front.get());
		final BlockState core = coreState;
		Block coreBlock = coreBlock();
		List<PreviewCell> cells = new ArrayList<>();
		forEachCell(BlockPos.ZERO, (entry, converted, pos, dx, dy, dz, layer) -> {
			if (entry.any()) return null;
			BlockState display = entry.isCore() ? core : entry.air() ? null : shown.get(pos);
			if (display == null && !entry.air()) return null;
			cells.add(new PreviewCell(pos.immutable(), display == null ? null : PreviewLooks.apply(display),
					state -> entry.matchesOriginal(state, coreBlock)));
			return null;
		});
		return cells;
	}

	/**
	 * Starts from the blueprint look, drops cells whose result is hidden, disguises the other
	 * converted cells, leaves out air, then adds the core, which the blueprint skips, facing
	 * front.
	 */
	public List<LookCell> formedLook() {
		BlockPos origin = BlockPos.ZERO;
		Map<BlockPos, Conversion> converted = new HashMap<>();
		for (Conversion conversion : conversions(origin)) converted.put(conversion.pos(), conversion);
		List<LookCell> cells = new ArrayList<>();
		for (Placement placement : blueprint(origin)) {
			BlockState look = placement.state();
			Conversion conversion = converted.get(placement.pos());
			if (conversion != null) {
				if (conversion.result().hidden()) continue;
				look = conversion.disguise(look);
			}
			if (look.isAir()) continue;
			cells.add(new LookCell(placement.pos(), look));
		}
		BlockState core = coreBlock().defaultBlockState();
		if (front.isPresent()) core = withFacing(core, front.get());
		cells.add(new LookCell(origin, core));
		return joinStairs(cells);
	}

	/**
	 * All looks go into the map first so each stair sees its neighbours whatever the list order;
	 * shapes are worked out from the unjoined states.
	 */
	private static List<LookCell> joinStairs(List<LookCell> cells) {
		Map<BlockPos, BlockState> looks = new HashMap<>();
		for (LookCell cell : cells) looks.put(cell.offset(), cell.state());
		List<LookCell> joined = new ArrayList<>();
		for (LookCell cell : cells) {
			BlockState state = cell.state();
			if (state.getBlock() instanceof StairBlock && state.hasProperty(StairBlock.SHAPE))
				state = state.setValue(StairBlock.SHAPE, stairsShape(state, looks, cell.offset()));
			joined.add(new LookCell(cell.offset(), state));
		}
		return joined;
	}

	/**
	 * A same-half stair behind this one and turned across it gives an outer corner, and one in
	 * front gives an inner corner; the behind test runs first. For a stair facing NORTH with a
	 * WEST-facing stair behind it, WEST is NORTH's counter-clockwise turn, so OUTER_LEFT.
	 */
	private static StairsShape stairsShape(BlockState state, Map<BlockPos, BlockState> looks, BlockPos pos) {
		Direction facing = state.getValue(StairBlock.FACING);
		Half half = state.getValue(StairBlock.HALF);

		BlockState behind = looks.get(pos.relative(facing));
		if (isStair(behind) && behind.getValue(StairBlock.HALF) == half) {
			Direction behindFacing = behind.getValue(StairBlock.FACING);
			if (behindFacing.getAxis() != facing.getAxis()
					&& canTakeShape(state, looks, pos, behindFacing.getOpposite()))
				return behindFacing == facing.getCounterClockWise()
						? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
		}

		BlockState front = looks.get(pos.relative(facing.getOpposite()));
		if (isStair(front) && front.getValue(StairBlock.HALF) == half) {
			Direction frontFacing = front.getValue(StairBlock.FACING);
			if (frontFacing.getAxis() != facing.getAxis()
					&& canTakeShape(state, looks, pos, frontFacing))
				return frontFacing == facing.getCounterClockWise()
						? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
		}

		return StairsShape.STRAIGHT;
	}

	/**
	 * A corner shape is allowed unless the stair on that side already continues this one with the
	 * same facing and half.
	 */
	private static boolean canTakeShape(BlockState state, Map<BlockPos, BlockState> looks, BlockPos pos, Direction neighbour) {
		BlockState other = looks.get(pos.relative(neighbour));
		return !isStair(other) || other.getValue(StairBlock.FACING) != state.getValue(StairBlock.FACING)
				|| other.getValue(StairBlock.HALF) != state.getValue(StairBlock.HALF);
	}

	private static boolean isStair(@Nullable BlockState state) {
		return state != null && state.getBlock() instanceof StairBlock && state.hasProperty(StairBlock.FACING);
	}

	/**
	 * Uses the same offsets as the stair checks in findProblem; when no rule applies to a cell its
	 * facing is kept. Roof rules always give a bottom half, and ROOF_CORNER sets only the x-axis
	 * facing, which checkRoofCorner accepts.
	 */
	private static BlockState orientStairs(BlockState state, PatternKey.StairRule rule, int dx, int dy, int dz,
			BlockPos min, BlockPos max) {
		Direction facing = state.getValue(StairBlock.FACING);
		Half half = Half.BOTTOM;
		switch (rule) {
			case FACE_CENTER -> {
				if (dx != 0 || dz != 0) facing = Direction.getApproximateNearest(-dx, 0, -dz);
				half = dy < 0 ? Half.BOTTOM : Half.TOP;
			}
			case ROOF_EDGE -> {
				if (dx == min.getX()) facing = Direction.EAST;
				else if (dx == max.getX()) facing = Direction.WEST;
				else if (dz == min.getZ()) facing = Direction.SOUTH;
				else if (dz == max.getZ()) facing = Direction.NORTH;
			}
			case ROOF_CORNER -> facing = dx == min.getX() ? Direction.EAST : Direction.WEST;
			}
		return state.setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, half);
	}

	/**
	 * Returning a non-null string stops forEachCell and becomes its result.
	 */
	private interface CellVisitor {
		@Nullable
		String visit(PatternKey entry, @Nullable ResultKey converted, BlockPos pos, int dx, int dy, int dz, int layer);
	}
}
