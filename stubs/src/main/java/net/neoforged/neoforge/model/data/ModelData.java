// Stand-in for NeoForge's ModelData, holding only what this mod calls.
package net.neoforged.neoforge.model.data;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Values a block entity hands to its block's model. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(ModelProperty<T> property) {
        return (T) values.get(property);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects values. */
    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values = new HashMap<>();

        public <T> Builder with(ModelProperty<T> property, @Nullable T value) {
            // No value is checked against the property here, unlike NeoForge, where with rejects a
            // value the property's predicate refuses.
            if (value != null) values.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(Map.copyOf(values));
        }
    }
}
