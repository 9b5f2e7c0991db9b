package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * One result key entry of a multiblock: what a position becomes.
 *
 * <p>The keys (all optional, but exactly one of {@code block}, {@code same} and {@code keep} must be given):
 * <ul>
 *   <li>{@code block} - the block placed there. Can't be a {@code chamber_shell} or air.</li>
 *   <li>{@code state} - a map of block properties to set, e.g.
 *   {@code "state": { "axis": "x", "facing": "north" }}. String, int and bool values are accepted and stored as
 *   text; an unknown property or an invalid value fails to load naming the offending key. Only works with
 *   {@code block}.</li>
 *   <li>{@code copy_state} (default {@code false}) - copy every property the original state shares with
 *   {@code block}. Anything set in {@code state} overrides the copy. Only works with {@code block}.</li>
 *   <li>{@code keep} (default {@code false}) - leave the position as is.</li>
 *   <li>{@code same} (default {@code false}) - put the original block back, exactly as it was.</li>
 *   <li>{@code hidden} (default {@code false}) - doesn't work with {@code keep}.</li>
 *   <li>{@code real} (default {@code false}) - only works with {@code block}, and not with {@code hidden}.</li>
 *   <li>{@code restore} (default {@code false}) - only works with {@code same}.</li>
 * </ul>
 */
public record ResultKey(
        Optional<Block> block,
        Map<String, String> state,
        boolean copyState,
        boolean keep,
        boolean same,
        boolean hidden,
        boolean real,
        boolean restore) {

    /** A state value as written in the file: string, boolean or int - all of them kept as their string form. */
    private static final Codec<String> STATE_VALUE = Codec.withAlternative(Codec.STRING,
            Codec.withAlternative(Codec.BOOL.xmap(String::valueOf, Boolean::parseBoolean),
                    Codec.INT.xmap(String::valueOf, Integer::parseInt)));

    /**
     * validate runs only after every field has decoded, so each rule below sees the whole entry.
     */
    public static final Codec<ResultKey> CODEC = RecordCodecBuilder.<ResultKey>create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("block").forGetter(ResultKey::block),
            Codec.unboundedMap(Codec.STRING, STATE_VALUE).optionalFieldOf("state", Map.of()).forGetter(ResultKey::state),
            Codec.BOOL.optionalFieldOf("copy_state", false).forGetter(ResultKey::copyState),
            Codec.BOOL.optionalFieldOf("keep", false).forGetter(ResultKey::keep),
            Codec.BOOL.optionalFieldOf("same", false).forGetter(ResultKey::same),
            Codec.BOOL.optionalFieldOf("hidden", false).forGetter(ResultKey::hidden),
            Codec.BOOL.optionalFieldOf("real", false).forGetter(ResultKey::real),
            Codec.BOOL.optionalFieldOf("restore", false).forGetter(ResultKey::restore))
            .apply(instance, ResultKey::new))
            .validate(ResultKey::validate);

    private static DataResult<ResultKey> validate(ResultKey key) {
        // Counts how many of the three kinds are set. None, or two such as keep plus block, both
        // give a count other than 1 and fail.
        int kinds = (key.keep ? 1 : 0) + (key.same ? 1 : 0) + (key.block.isPresent() ? 1 : 0);
        if (kinds != 1) {
            return DataResult.error(() -> "each result_key entry needs exactly one of block, same or keep");
        }
        if (key.keep && key.hidden) {
            return DataResult.error(() -> "hidden doesn't work with keep (only chamber parts can be hidden)");
        }
        if (key.restore && !key.same) {
            return DataResult.error(() -> "restore only works with same (the original block is what comes back)");
        }
        if (key.real && (key.block.isEmpty() || key.hidden)) {
            return DataResult.error(() -> "real only works with block (and not with hidden)");
        }
        if ((key.keep || key.same) && (key.copyState || !key.state.isEmpty())) {
            // a position can only mean one thing: left as it is (keep), put back as it was (same),
            // or built by hand (block)
            return DataResult.error(() -> "state / copy_state only work with block");
        }
        // A keep or same entry has no block, and the checks above already cover it.
        if (key.block.isEmpty()) {
            return DataResult.success(key);
        }
        Block block = key.block.get();
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        // Air is tested on the default state, so any block that is air there is refused, not just
        // one id. Chamber shells are refused whatever their state.
        if (block instanceof ChamberShellBlock || block.defaultBlockState().isAir()) {
            return DataResult.error(() -> "result block can't be " + id + " (use \"keep\": true to leave a position as is)");
        }
        for (Map.Entry<String, String> entry : key.state.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property == null) {
                return DataResult.error(() -> "block " + id + " has no property \"" + entry.getKey() + "\"");
            }
            // Values are matched by their text form, so a written int 3 must parse as "3". For
            // axis, "x" passes and "w" fails.
            if (property.getValue(entry.getValue()).isEmpty()) {
                return DataResult.error(() -> "\"" + entry.getValue() + "\" is not a valid value of "
                        + entry.getKey() + " for " + id);
            }
        }
        return DataResult.success(key);
    }

    /** The state this key puts at a position whose original state is {@code original}. */
    public BlockState disguiseFor(BlockState original) {
        // The original is returned untouched. Validation keeps state and copy_state empty for
        // same.
        if (same) {
            return original;
        }
        // Precondition: the key is not a keep entry. That one has no block, and orElseThrow would
        // throw.
        BlockState result = block.orElseThrow().defaultBlockState();
        if (copyState) {
            // Properties are matched by name and passed through their text form, so a same-named
            // property on another block still carries over. A value the target can't take leaves
            // its default, because withValue returns the state unchanged.
            for (Property<?> property : original.getProperties()) {
                Property<?> target = result.getBlock().getStateDefinition().getProperty(property.getName());
                if (target == null) {
                    continue;
                }
                String name = valueName(original, property);
                result = withValue(result, target, name);
            }
        }
        // Applied after the copy so explicit state wins over copied values. Keys the block doesn't
        // have are skipped, though validation already rejects them.
        for (Map.Entry<String, String> entry : state.entrySet()) {
            Property<?> target = result.getBlock().getStateDefinition().getProperty(entry.getKey());
            if (target != null) {
                result = withValue(result, target, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Binds the property's value type so getName accepts the value read from the state.
     */
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /**
     * An unparsable value leaves the state as it was rather than failing.
     */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
