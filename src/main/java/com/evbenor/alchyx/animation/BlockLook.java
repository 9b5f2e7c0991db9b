package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A look of a block with state values, as animation files write it: the {@code draw} of a
 * {@code block_move} ({@code {"block": "minecraft:piston_head", "state": {"short": true}}}), and
 * the state maps of targets, keyframes, swaps and state steps.
 */
public record BlockLook(Block block, Map<String, String> state) {
    /**
     * A state value as authors write it: string, boolean or int, kept as its string form. The same
     * reading as PatternKey's and ResultKey's private STATE_VALUE; either could use {@link #STATE}.
     */
    private static final Codec<String> STATE_VALUE = Codec.withAlternative(Codec.STRING,
            Codec.withAlternative(Codec.BOOL.xmap(String::valueOf, Boolean::parseBoolean),
                    Codec.INT.xmap(String::valueOf, Integer::parseInt)));

    /** Property names to values, e.g. {@code {"facing": "up", "extended": true, "age": 3}}. */
    public static final Codec<Map<String, String>> STATE = Codec.unboundedMap(Codec.STRING, STATE_VALUE);

    /**
     * "block" is required, "state" defaults to empty. A property the block lacks or a value it
     * cannot take fails the file with its reason, as ResultKey does, because a drawn look is built
     * from one known block. The same codec writes the look into the sync payload.
     */
    public static final Codec<BlockLook> CODEC = RecordCodecBuilder.<BlockLook>create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(BlockLook::block),
            STATE.optionalFieldOf("state", Map.of()).forGetter(BlockLook::state)
    ).apply(instance, BlockLook::new)).validate(BlockLook::validate);

    private static DataResult<BlockLook> validate(BlockLook look) {
        for (Map.Entry<String, String> entry : look.state.entrySet()) {
            Property<?> property = look.block.getStateDefinition().getProperty(entry.getKey());
            String id = BuiltInRegistries.BLOCK.getKey(look.block).toString();
            if (property == null) {
                return DataResult.error(() -> "block " + id + " has no property \"" + entry.getKey() + "\"");
            }
            if (property.getValue(entry.getValue()).isEmpty()) {
                return DataResult.error(() -> "\"" + entry.getValue() + "\" is not a valid value of "
                        + entry.getKey() + " for " + id);
            }
        }
        return DataResult.success(look);
    }

    /** The block's default state with this look's values applied. */
    public BlockState build() {
        return apply(this.block.defaultBlockState(), this.state);
    }

    /**
     * Whether every named property is present on the state with that value; an empty map matches.
     * Unlike PatternKey, a value is one exact value, not "a|b" alternatives.
     */
    public static boolean matches(BlockState look, Map<String, String> values) {
        for (Map.Entry<String, String> wanted : values.entrySet()) {
            Property<?> property = look.getBlock().getStateDefinition().getProperty(wanted.getKey());
            if (property == null || !hasValue(look, property, wanted.getValue())) return false;
        }
        return true;
    }

    /**
     * Sets each property whose value parses and leaves the others, so one map can serve shells
     * of different blocks; an empty map returns the state unchanged.
     */
    public static BlockState apply(BlockState look, Map<String, String> values) {
        for (Map.Entry<String, String> wanted : values.entrySet()) {
            Property<?> property = look.getBlock().getStateDefinition().getProperty(wanted.getKey());
            if (property != null) look = withValue(look, property, wanted.getValue());
        }
        return look;
    }

    private static <T extends Comparable<T>> boolean hasValue(BlockState state, Property<T> property, String value) {
        // Compared as parsed values, so "true" and a written boolean true are the same.
        return property.getValue(value).map(v -> v.equals(state.getValue(property))).orElse(false);
    }

    /** As in ResultKey: an unparsable value leaves the state as it was. */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
