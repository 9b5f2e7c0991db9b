// Stand-in for the game's StairBlock, holding only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/** A stair: it faces a way and takes a corner shape from the stairs beside it. */
public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
                .setValue(SHAPE, StairsShape.STRAIGHT).setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Sets only the facing; the game's stair also picks its half from where the click lands,
        // waterlogs itself in water and takes its corner shape at once.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
                                     BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Unlike the game's stair, this never schedules a water tick for a waterlogged state, and
        // with no getFluidState override a waterlogged stair reports no water either.
        return direction.getAxis().isHorizontal() ? state.setValue(SHAPE, shape(state, level, pos)) : state;
    }

    /** A stair behind or in front, turned across this one, makes an outer or inner corner. */
    private static StairsShape shape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockState behind = level.getBlockState(pos.relative(facing));
        if (sameHalfStair(state, behind)) {
            Direction other = behind.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && free(state, level, pos, other.getOpposite())) {
                return other == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        BlockState front = level.getBlockState(pos.relative(facing.getOpposite()));
        if (sameHalfStair(state, front)) {
            Direction other = front.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && free(state, level, pos, other)) {
                return other == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean sameHalfStair(BlockState state, BlockState other) {
        return other.getBlock() instanceof StairBlock && other.getValue(HALF) == state.getValue(HALF);
    }

    private static boolean free(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        BlockState there = level.getBlockState(pos.relative(side));
        return !(there.getBlock() instanceof StairBlock) || there.getValue(FACING) != state.getValue(FACING)
                || there.getValue(HALF) != state.getValue(HALF);
    }
}
