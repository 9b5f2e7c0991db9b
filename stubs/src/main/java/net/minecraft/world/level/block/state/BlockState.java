// Stand-in for the game's BlockState, holding only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** One state of a block: the block and a value for each of its properties. States are shared. */
public final class BlockState {
    /** {"Name": "minecraft:stone", "Properties": {"facing": "north"}}; a bad property or value is an error. */
    public static final Codec<BlockState> CODEC = Codec.PASSTHROUGH.comapFlatMap(BlockState::read, BlockState::write);

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.block = block;
        this.values = values;
        this.table = table;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    public boolean isAir() {
        return block.properties().air;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return table.get(changed);
    }

    public BlockState rotate(Rotation rotation) {
        return block.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return block.mirror(this, mirror);
    }

    /** Air and liquids are not drawn by the block renderer (liquids have their own); every other block is. */
    public net.minecraft.world.level.block.RenderShape getRenderShape() {
        return isAir() || block instanceof net.minecraft.world.level.block.LiquidBlock
                ? net.minecraft.world.level.block.RenderShape.INVISIBLE : net.minecraft.world.level.block.RenderShape.MODEL;
    }

    /** The seed a model picks its variant with at a place: the same place always picks the same one. */
    public long getSeed(BlockPos pos) {
        // The packed position is used as it is; the game mixes the coordinates through a hash, so
        // variant picks here differ from the game's.
        return pos.asLong();
    }

    public boolean isSolidRender() {
        // Reads only the flags; the game's state also needs the occlusion shape to fill the whole
        // cube, so a solid block with a smaller shape differs.
        return block.properties().solid && !block.properties().air;
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return block.properties().lightLevel.applyAsInt(this);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return block.getSoundType(this, level, pos, entity);
    }

    public SoundType getSoundType() {
        return block.getSoundType(this, null, null, null);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getCollisionShape(this, level, pos, context);
    }

    public boolean skipRendering(BlockState neighbour, Direction direction) {
        return block.skipRendering(this, neighbour, direction);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
        // Always one of the block's own item, without data; the game asks the block, which may
        // give another item or copy block entity data when includeData is set.
        return new ItemStack(block.asItem());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private JsonElement write() {
        JsonObject json = new JsonObject();
        json.addProperty("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        JsonObject names = new JsonObject();
        values.forEach((property, value) -> names.addProperty(property.getName(), ((Property) property).getName(value)));
        if (!names.isEmpty()) json.add("Properties", names);
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<BlockState> read(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("Name")) return DataResult.error(() -> "Not a block state: " + json);
        return BuiltInRegistries.BLOCK.byNameCodec().parse(json.getAsJsonObject().get("Name")).flatMap(block -> {
            BlockState state = block.defaultBlockState();
            JsonObject names = json.getAsJsonObject().getAsJsonObject("Properties");
            for (Map.Entry<String, JsonElement> entry : names == null ? Set.<Map.Entry<String, JsonElement>>of() : names.entrySet()) {
                Property property = block.getStateDefinition().getProperty(entry.getKey());
                var value = property == null ? java.util.Optional.empty() : property.getValue(entry.getValue().getAsString());
                if (value.isEmpty()) return DataResult.error(() -> "Bad property " + entry + " for " + block);
                state = state.setValue(property, (Comparable) value.get());
            }
            return DataResult.success(state);
        });
    }

    @Override
    public String toString() {
        // Prints the bare id before the bracketed properties; the game prints the block as
        // Block{id} there.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        return values.isEmpty() ? id : id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
