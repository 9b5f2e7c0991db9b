// Stand-in for the game's Block, holding only what this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jspecify.annotations.Nullable;

/** A kind of block, with its states. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    /** Every block state by a number, as the network sends states. */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        this.defaultState = stateDefinition.any();
        stateDefinition.getPossibleStates().forEach(BLOCK_STATE_REGISTRY::add);
    }

    /** A state's number in {@link #BLOCK_STATE_REGISTRY}. */
    public static int getId(BlockState state) {
        return BLOCK_STATE_REGISTRY.getId(state);
    }

    /** The state of a number; an unknown number (from a peer with other blocks) reads as air. */
    public static BlockState stateById(int id) {
        BlockState state = BLOCK_STATE_REGISTRY.byId(id);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** The state a player places, e.g. facing them; the default state unless the block says otherwise. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Turns every facing property with the rotation. */
    public BlockState rotate(BlockState state, Rotation rotation) {
        return turnFacings(state, rotation::rotate);
    }

    /** Mirrors every facing property. */
    public BlockState mirror(BlockState state, Mirror mirror) {
        return turnFacings(state, mirror::mirror);
    }

    /** Sets each Direction property to its turned value, where the property can take it. */
    @SuppressWarnings("unchecked")
    private static BlockState turnFacings(BlockState state, UnaryOperator<Direction> turn) {
        for (Property<?> property : state.getProperties()) {
            if (property.getValueClass() == Direction.class) {
                Property<Direction> facing = (Property<Direction>) property;
                Direction turned = turn.apply(state.getValue(facing));
                if (facing.getPossibleValues().contains(turned)) state = state.setValue(facing, turned);
            }
        }
        return state;
    }

    /** The state after it looked at each neighbour (stairs take their corner shapes here). */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            result = result.getBlock().updateShape(result, level, pos, direction, next, level.getBlockState(next), level.getRandom());
        }
        return result;
    }

    /** Drops a stack at the block's centre, as an item entity. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /**
     * Drops a broken block's item (none without a loot table) through BlockDropsEvent, whose
     * listeners may change the drops or cancel them.
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity entity,
                                     @Nullable Entity breaker) {
        if (level.isClientSide()) return;
        List<ItemEntity> drops = new ArrayList<>();
        Item item = state.getBlock().asItem();
        if (!state.getBlock().properties().noLootTable && item != Items.AIR) {
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
        }
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, state, entity, drops, breaker));
        if (!event.isCanceled()) event.getDrops().forEach(level::addFreshEntity);
    }

    public Item asItem() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item instanceof BlockItem ? item : Items.AIR;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
