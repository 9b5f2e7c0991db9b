package com.evbenor.alchyx.block;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.block.entity.TieredCoreBlockEntity;
import com.evbenor.alchyx.item.MachineTool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The core block of a multiblock machine. Its front is {@link #FACING}, which the pattern is
 * turned by; it ticks its {@link MultiblockCoreBlockEntity} on both sides and opens it on a click.
 */
public abstract class FacingCoreBlock extends Block implements EntityBlock {
    /** The core's front; patterns are written facing north. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected FacingCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The front faces the player who places it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Nothing else calls serverTick or clientTick, so without this no core checks, forms,
        // syncs or processes.
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> {
                if (be instanceof MultiblockCoreBlockEntity core) core.clientTick();
            };
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof MultiblockCoreBlockEntity core) core.serverTick();
        };
    }

    /**
     * Items a tiered core still wants are offered to it; a machine tool is left to do its own work
     * on the core; anything else falls through to the click.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof MachineTool) return InteractionResult.PASS;
        if (level.getBlockEntity(pos) instanceof TieredCoreBlockEntity tiered && tiered.wants(stack)) {
            if (!level.isClientSide()) tiered.offer(player, stack);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof MultiblockCoreBlockEntity core)) return InteractionResult.PASS;
        // The server opens the core; the client only reports the click as handled.
        if (!level.isClientSide()) core.openGui(player);
        return InteractionResult.SUCCESS;
    }
}
