// Stand-in for the game's BlockBehaviour, holding only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does: its shapes, its clicks, its sounds. Blocks override what differs. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getOcclusionShape(BlockState state) {
        return properties.solid ? Shapes.block() : Shapes.empty();
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        return !properties.solid;
    }

    protected boolean skipRendering(BlockState state, BlockState neighbour, Direction direction) {
        return false;
    }

    protected FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The game's entry points for a click, which reach the protected methods blocks override. */
    public final InteractionResult useItemOnBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                                  InteractionHand hand, BlockHitResult hit) {
        return useItemOn(stack, state, level, pos, player, hand, hit);
    }

    public final InteractionResult useWithoutItemOnBlock(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return useWithoutItem(state, level, pos, player, hit);
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
                                     BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        return state;
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return properties.sound;
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    /** The settings a block is made with. */
    public static class Properties {
        public boolean air;
        public boolean solid = true;
        public boolean replaceable;
        public boolean hasCollision = true;
        public boolean noLootTable;
        public float destroyTime;
        public SoundType sound = SoundType.STONE;
        public ToIntFunction<BlockState> lightLevel = state -> 0;
        public ResourceKey<Block> id;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /**
         * The colour is dropped; the game's Properties keeps it for maps.
         */
        public Properties mapColor(MapColor color) {
            return this;
        }

        /**
         * Explosion resistance is dropped here; the game's Properties stores it as the block's
         * blast resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float destroyTime) {
            return strength(destroyTime, destroyTime);
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        /**
         * This and forceSolidOn change nothing in this stub, unlike the game, where they mark the
         * shape as changing and the block as solid.
         */
        public Properties dynamicShape() {
            return this;
        }

        public Properties forceSolidOn() {
            return this;
        }

        public Properties noOcclusion() {
            this.solid = false;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.solid = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /**
         * Also marks the block replaceable, without collision and without loot table; the game's
         * air() only marks it as air.
         */
        public Properties air() {
            this.air = true;
            this.replaceable = true;
            return noCollision().noLootTable();
        }

        /**
         * Ignored here; the game's Properties keeps the push reaction for pistons.
         */
        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightLevel = light;
            return this;
        }

        /**
         * This and the three predicate setters below are ignored in this stub, while the game's
         * Properties stores each test for spawning, redstone, suffocation and view blocking.
         */
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> predicate) {
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }
    }

    /** A test on a state at a position. */
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A test on a state at a position for some thing, such as a mob type. */
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }
}
