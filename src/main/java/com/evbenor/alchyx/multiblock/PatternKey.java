package com.evbenor.alchyx.multiblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * One symbol of a matrix pattern, parsed from a JSON key entry.
 *
 * Every key entry sets exactly one of block, tag, air, core (or matrix) or any,
 * so a datapack mistake fails loudly at load. Block and tag entries may add
 * "state" constraints and the roof options "consumed", "stairs" and "facing".
 * A key may also carry a human {@code name}, used instead of the block id when
 * the entry is described.
 *
 * Form (set "block" xor "tag", plus optional "state"):
 *   {"block": "minecraft:deepslate_bricks"}
 *   {"tag":   "minecraft:anvil",  "state": {"facing": "north|south|east|west"}}
 *   {"tag":   "minecraft:logs_that_burn", "name": "any log"}
 *
 * Roof key (optional "stairs" or "facing" alongside "consumed"):
 *   {"block": "minecraft:cobblestone_stairs", "consumed": true, "stairs": "face_center", "facing": "outward"}
 *   {"block": "minecraft:stone",              "consumed": true, "stairs": "roof_corner"}
 */
public record PatternKey(
        Optional<Block> block,
        Optional<TagKey<Block>> tag,
        // Stored as strings so one rule holds a single value ("east") or several
        // alternatives ("north|south|east|west"). For a block entry, a wrong
        // property name is rejected when the datapack loads.
        Map<String, String> state,
        boolean air,
        // Marks a core position, like core.
        boolean matrix,
        // Marks the core position; matched against the pattern's core block.
        boolean core,
        // Accepts any state.
        boolean any,
        boolean consumed,
        Optional<StairRule> stairs,
        Optional<FacingRule> facing,
        // Human-readable label; falls back to the id when absent.
        Optional<String> name,
        // Whether facing is checked; defaults to true.
        boolean facingCheck) {

    /**
     * The serialized names are the JSON values; renaming one breaks existing datapacks.
     */
    public enum StairRule implements StringRepresentable {
        FACE_CENTER("face_center"),
        ROOF_EDGE("roof_edge"),
        ROOF_CORNER("roof_corner");

        public static final Codec<StairRule> CODEC = StringRepresentable.fromEnum(StairRule::values);

        private final String id;

        StairRule(String id) { this.id = id; }

        @Override
        public String getSerializedName() { return id; }
    }

    /**
     * The serialized names are the JSON values; renaming one breaks existing datapacks.
     */
    public enum FacingRule implements StringRepresentable {
        CENTER("center"),
        OUTWARD("outward");

        public static final Codec<FacingRule> CODEC = StringRepresentable.fromEnum(FacingRule::values);

        private final String id;

        FacingRule(String id) { this.id = id; }

        @Override
        public String getSerializedName() { return id; }
    }

    /** A state value as the authors write it; booleans and ints must become strings. */
    private static final Codec<String> STATE_VALUE = Codec.withAlternative(
            Codec.STRING,
            Codec.withAlternative(
                    Codec.BOOL.xmap(String::valueOf, Boolean::parseBoolean),
                    Codec.INT.xmap(String::valueOf, Integer::parseInt)));

    /**
     * Every field is optional, so {} parses and is then rejected by validate for naming no kind.
     * facing_check defaults to true.
     */
    public static final Codec<PatternKey> CODEC = RecordCodecBuilder.<PatternKey>create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("block").forGetter(PatternKey::block),
            TagKey.codec(Registries.BLOCK).optionalFieldOf("tag").forGetter(PatternKey::tag),
            Codec.unboundedMap(Codec.STRING, STATE_VALUE)
                    .optionalFieldOf("state", Map.of()).forGetter(PatternKey::state),
            Codec.BOOL.optionalFieldOf("air", false).forGetter(PatternKey::air),
            Codec.BOOL.optionalFieldOf("matrix", false).forGetter(PatternKey::matrix),
            Codec.BOOL.optionalFieldOf("core", false).forGetter(PatternKey::core),
            Codec.BOOL.optionalFieldOf("any", false).forGetter(PatternKey::any),
            Codec.BOOL.optionalFieldOf("consumed", false).forGetter(PatternKey::consumed),
            StairRule.CODEC.optionalFieldOf("stairs").forGetter(PatternKey::stairs),
            FacingRule.CODEC.optionalFieldOf("facing").forGetter(PatternKey::facing),
            Codec.STRING.optionalFieldOf("name").forGetter(PatternKey::name),
            Codec.BOOL.optionalFieldOf("facing_check", true).forGetter(PatternKey::facingCheck)
    ).apply(instance, PatternKey::new)).validate(PatternKey::validate);

    private static DataResult<PatternKey> validate(PatternKey key) {
        // core and matrix count once together through isCore, so setting both still passes as a
        // single kind.
        int kinds = (key.block.isPresent() ? 1 : 0)
                + (key.tag.isPresent() ? 1 : 0)
                + (key.air ? 1 : 0)
                + (key.isCore() ? 1 : 0)
                + (key.any ? 1 : 0);
        if (kinds != 1) {
            return DataResult.error(() -> "each key entry needs exactly one of block, tag, air, core or any");
        }
        // State constraints need a block whose properties they can be looked up on.
        if (!key.state.isEmpty() && key.block.isEmpty() && key.tag.isEmpty()) {
            return DataResult.error(() -> "\"state\" only works with block or tag");
        }
        if ((key.consumed || key.stairs.isPresent() || key.facing.isPresent())
                && key.block.isEmpty() && key.tag.isEmpty()) {
            return DataResult.error(() -> "consumed / stairs / facing only work with block or tag");
        }
        // Only block entries have their property names checked at load. A tag entry with a wrong
        // name loads, but it never matches in stateMatches.
        if (key.block.isPresent()) {
            for (String property : key.state.keySet()) {
                if (key.block.get().getStateDefinition().getProperty(property) == null) {
                    return DataResult.error(() -> "block " + BuiltInRegistries.BLOCK.getKey(key.block.get())
                            + " has no property \"" + property + "\"");
                }
            }
        }
        return DataResult.success(key);
    }

    /** True for both the matrix and the core flag. */
    public boolean isCore() {
        return core || matrix;
    }

    /**
     * Whether {@code state} satisfies this entry as written in the pattern: air
     * and any entries accept every state, a core entry wants the core block, and
     * block or tag entries want a matching block with matching state values.
     */
    public boolean matchesOriginal(BlockState state, Block coreBlock) {
        if (air) return true;
        if (any) return true;
        if (isCore()) {
            return state.is(coreBlock);
        }
        // Validation allows only one of block or tag, so at most one side here is present.
        boolean blockOk = block.map(b -> state.is(b)).orElse(false)
                || tag.map(t -> state.is(t)).orElse(false);
        return blockOk && stateMatches(state);
    }

    private boolean stateMatches(BlockState state) {
        for (Map.Entry<String, String> wanted : this.state.entrySet()) {
            // Looked up on the block actually placed, so each tag member is checked against its
            // own properties. A missing property fails the match.
            Property<?> property = state.getBlock().getStateDefinition().getProperty(wanted.getKey());
            if (property == null || !valueMatches(state, property, wanted.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> boolean valueMatches(
            BlockState state, Property<T> property, String value) {
        // "north|south" matches when the current value equals either option. Options are trimmed,
        // so "north | south" works too.
        for (String option : value.split("\\|")) {
            // Property.getValue rejects an unknown name, so this comparison
            // never needs its own list of property types.
            if (property.getValue(option.trim()).map(v -> v.equals(state.getValue(property))).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /** Human-facing label: the author's {@code name} when given, else the id. */
    public String describe(Block coreBlock) {
        // A given name wins over every kind, including core.
        if (name.isPresent()) {
            return name.get();
        }
        if (air) return "air";
        if (isCore()) return BuiltInRegistries.BLOCK.getKey(coreBlock).toString();
        if (block.isPresent()) return BuiltInRegistries.BLOCK.getKey(block.get()).toString();
        // "something" is reached by an any entry that has no name.
        return tag.map(t -> "a block from #" + t.location()).orElse("something");
    }

    /**
     * A representative state for previews: air, the block, or the first block
     * of the tag, with the state constraints applied. {@code null} for core and
     * any entries and for an empty tag.
     */
    public @Nullable BlockState exampleState() {
        BlockState example;
        if (air) {
            example = Blocks.AIR.defaultBlockState();
        } else if (block.isPresent()) {
            example = block.get().defaultBlockState();
        } else if (tag.isPresent()) {
            Iterator<Holder<Block>> blocks =
                    BuiltInRegistries.BLOCK.getTagOrEmpty(tag.get()).iterator();
            // An empty or unknown tag yields null rather than a fallback block.
            if (!blocks.hasNext()) {
                return null;
            }
            // Uses the tag's first member in iteration order.
            example = blocks.next().value().defaultBlockState();
        } else {
            return null;
        }
        // Constraints on properties the block does not have are skipped.
        for (Map.Entry<String, String> wanted : state.entrySet()) {
            Property<?> property = example.getBlock().getStateDefinition().getProperty(wanted.getKey());
            if (property != null) {
                example = withValue(example, property, wanted.getValue());
            }
        }
        return example;
    }

    /**
     * Every state this entry can be: the block, or each block of the tag, with
     * the state constraints applied. Empty for air, core and any entries.
     */
    public List<BlockState> exampleStates() {
        // Air entries yield nothing here, even though exampleState returns air for them.
        List<BlockState> found = new ArrayList<>();
        if (block.isPresent()) {
            found.add(withState(block.get().defaultBlockState()));
        } else if (tag.isPresent()) {
            for (Holder<Block> holder
                    : BuiltInRegistries.BLOCK.getTagOrEmpty(tag.get())) {
                found.add(withState(holder.value().defaultBlockState()));
            }
        }
        return found;
    }

    /**
     * Same constraint pass as in exampleState; properties the block lacks are skipped.
     */
    private BlockState withState(BlockState example) {
        for (Map.Entry<String, String> wanted : state.entrySet()) {
            Property<?> property = example.getBlock().getStateDefinition().getProperty(wanted.getKey());
            if (property != null) {
                example = withValue(example, property, wanted.getValue());
            }
        }
        return example;
    }

    private static <T extends Comparable<T>> BlockState withValue(
            BlockState state, Property<T> property, String value) {
        // Authoring writes alternatives for formation checks; a preview
        // still has to draw something, so it shows the first.
        String first = value.split("\\|")[0].trim();
        // An option the property cannot parse leaves the state unchanged instead of failing.
        return property.getValue(first).map(v -> state.setValue(property, v)).orElse(state);
    }
}
