package com.evbenor.alchyx.block;

import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A block that stands in for another one, its disguise: shape, collision,
 * sound and animation all come from the remembered block.
 */
public class ChamberShellBlock extends Block implements EntityBlock {
    /** Whether the shell occludes and blocks skylight. */
    public static final BooleanProperty OPAQUE = BooleanProperty.create("opaque");
    /**
     * Light level of the disguise, captured once at placement.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);
    /** Set while the disguise is a lit campfire, so the shell gets a client ticker for smoke. */
    public static final BooleanProperty SMOKING = BooleanProperty.create("smoking");

    public ChamberShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(OPAQUE, true).setValue(LIGHT, 0).setValue(SMOKING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPAQUE, LIGHT, SMOKING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChamberShellBlockEntity(pos, state);
    }

    /**
     * Swap the block at {@code pos} to a chamber shell remembering
     * {@code disguise}.
     */
    public static void place(Level level, BlockPos pos, BlockState disguise) {
        place(level, pos, disguise, false);
    }

    public static void place(Level level, BlockPos pos, BlockState disguise, boolean hidden) {
        place(level, pos, disguise, hidden, false);
    }

    public static void place(Level level, BlockPos pos, BlockState disguise, boolean hidden, boolean restore) {
        place(level, pos, disguise, hidden, restore, 0L);
    }

    /** {@code veiledBy} is the packed position of the core that veiled this block, or 0. */
    public static void place(Level level, BlockPos pos, BlockState disguise, boolean hidden, boolean restore, long veiledBy) {
        place(level, pos, disguise, hidden, restore, veiledBy, false);
    }

    /**
     * @param seeThrough the shell never counts as opaque, whatever its disguise
     */
    public static void place(Level level, BlockPos pos, BlockState disguise, boolean hidden, boolean restore, long veiledBy, boolean seeThrough) {
        // Fields are set only after setBlock, because the block entity exists only once the shell
        // is placed. setHidden must run before setDisguise, which reads the hidden flag to decide
        // SMOKING. LIGHT is clamped because setValue throws for a value outside the property's
        // 0..15 range.
        BlockState shell = AlchyXRegistries.CHAMBER_SHELL.get().defaultBlockState()
                // a hidden block doesn't block the light either.
                .setValue(OPAQUE, !hidden && !seeThrough && disguise.isSolidRender())
                .setValue(LIGHT, Math.clamp(disguise.getLightEmission(level, pos), 0, 15))
                .setValue(SMOKING, !hidden && smokes(disguise));
        // No UPDATE_NEIGHBORS flag, so neighbours are not notified. UPDATE_KNOWN_SHAPE also skips
        // their shape updates.
        level.setBlock(pos, shell, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // If the shell did not take, or has no shell entity, the disguise and flags are simply not
        // recorded.
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity be) {
            be.markConverted(level.getGameTime());
            be.markVeiled(veiledBy);
            be.setHidden(hidden);
            be.setRestore(restore);
            be.setDisguise(disguise);
        }
    }

    /**
     * Turn a non-opaque shell back to opaque once it is no longer hidden and
     * its disguise renders solid. No-op otherwise.
     */
    public static void settle(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Acts only on a shell currently marked non-opaque; an opaque shell is left alone.
        if (!(state.getBlock() instanceof ChamberShellBlock)
                || state.getValue(OPAQUE)) return;
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity be
                && !be.isHidden() && be.getDisguise().isSolidRender()) {
            level.setBlock(pos, state.setValue(OPAQUE, true), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /**
     * The disguise at {@code pos}: the model data's value when present, else
     * the block entity's, else null.
     */
    public static @Nullable BlockState disguiseAt(BlockGetter level, BlockPos pos) {
        // The model data carries the client-side look override, so shape and culling follow what
        // is actually drawn. When it holds no disguise, the entity's stored one is used.
        BlockState fromModel = level.getModelData(pos).get(ChamberShellBlockEntity.DISGUISE);
        if (fromModel != null) return fromModel;
        return level.getBlockEntity(pos) instanceof ChamberShellBlockEntity be ? be.getDisguise() : null;
    }

    /**
     * The block {@code pos} appears to be: a shell's disguise, anything else
     * as itself.
     */
    public static BlockState lookAt(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChamberShellBlock) {
            // A shell whose entity is not there yet is reported as the shell state itself.
            BlockState disguise = disguiseAt(level, pos);
            if (disguise != null) return disguise;
        }
        return state;
    }

    /** Disguises that render smoke while lit. */
    public static boolean smokes(BlockState disguise) {
        return CampfireBlock.isLitCampfire(disguise);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The ticker is chosen from the block state, so smoke starts or stops only when SMOKING
        // flips. That is why setDisguise keeps SMOKING in step.
        if (level.isClientSide() && state.getValue(SMOKING)) {
            return (lvl, pos, st, be) -> {
                if (be instanceof ChamberShellBlockEntity shell) shell.clientTick();
            };
        }
        return null;
    }

    /** Passes the disguise's animation ticks through unless the shell is hidden. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A hidden shell shows none of its disguise's particles.
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity be && !be.isHidden()) {
            BlockState disguise = be.getDisguise();
            disguise.getBlock().animateTick(disguise, level, pos, random);
        }
    }

    // Shape and collision follow the disguise; a full block when there is none.

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState disguise = disguiseAt(level, pos);
        // A full block stands in while no disguise is known.
        return disguise != null ? disguise.getShape(level, pos, context) : Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState disguise = disguiseAt(level, pos);
        return disguise != null ? disguise.getCollisionShape(level, pos, context) : Shapes.block();
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // Occlusion reads only the state flag. This method gets no position, so the disguise
        // cannot be consulted here.
        return state.getValue(OPAQUE) ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes exactly when the shell is not opaque, mirroring the occlusion shape.
        return !state.getValue(OPAQUE);
    }

    /** Footsteps and mining noises of the disguise, not of the shell. */
    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        BlockState disguise = disguiseAt(level, pos);
        return disguise != null ? disguise.getSoundType(level, pos, entity) : super.getSoundType(state, level, pos, entity);
    }

    /**
     * Face culling against a neighbour, judged by the disguises on both sides;
     * a hidden shell never hides a neighbour's face.
     */
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        BlockState mine = disguiseAt(level, pos);
        // A shell with no known disguise never culls. The hidden check goes through model data,
        // which on the client also reflects the client-side hidden flag.
        if (mine == null || Boolean.TRUE.equals(level.getModelData(pos).get(ChamberShellBlockEntity.HIDDEN))) return false;
        // A neighbouring shell is judged by its disguise, not by its shell state.
        BlockState theirs = neighborState.getBlock() instanceof ChamberShellBlock
                ? disguiseAt(level, pos.relative(dir)) : neighborState;
        // Leaves the decision to the neighbour's own rule for skipping a face against a given
        // state, such as glass beside glass.
        return theirs != null && theirs.skipRendering(mine, dir.getOpposite());
    }
}
