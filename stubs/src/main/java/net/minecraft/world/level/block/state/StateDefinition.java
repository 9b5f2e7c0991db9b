// Stand-in for the game's StateDefinition, holding only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/** Every state a block can be in: one per combination of its property values. */
public final class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties;
    private final List<BlockState> states;

    private StateDefinition(O owner, Map<String, Property<?>> properties) {
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> table = new HashMap<>();
        states = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            BlockState state = new BlockState((net.minecraft.world.level.block.Block) owner, combo, table);
            table.put(combo, state);
            states.add(state);
        }
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) states.getFirst();
    }

    public @Nullable Property<?> getProperty(String name) {
        return properties.get(name);
    }

    public List<Property<?>> getProperties() {
        return List.copyOf(properties.values());
    }

    @SuppressWarnings("unchecked")
    public List<S> getPossibleStates() {
        return (List<S>) states;
    }

    /** Collects a block's properties while it is built. */
    public static final class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... more) {
            // A property whose name was already added replaces the earlier one, and nothing is
            // checked; the game's builder throws on a duplicate name, a bad name or a property
            // with fewer than two values.
            for (Property<?> property : more) properties.put(property.getName(), property);
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
