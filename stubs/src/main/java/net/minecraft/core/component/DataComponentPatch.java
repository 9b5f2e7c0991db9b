// Stand-in for the game's DataComponentPatch, holding only what this mod calls.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The components a stack sets on top of its item; saved as {"namespace:type": value}. */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public DataResult<DataComponentPatch> parse(JsonElement json) {
            if (!(json instanceof JsonObject object)) return DataResult.error(() -> "Not a map: " + json);
            Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Every key is read as a set component; the game's patch also records removed
                // components, saved under the type id with a leading '!'.
                Identifier id = Identifier.tryParse(entry.getKey());
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null || type.codec() == null) {
                    return DataResult.error(() -> "Unknown or unsaved component type: " + entry.getKey());
                }
                DataResult<?> value = type.codec().parse(entry.getValue());
                if (!value.isSuccess()) {
                    return DataResult.error(() -> "Component " + entry.getKey() + ": " + value.error().get().message());
                }
                values.put(type, value.getOrThrow());
            }
            return DataResult.success(new DataComponentPatch(values));
        }

        @Override
        public DataResult<JsonElement> encodeStart(DataComponentPatch patch) {
            JsonObject object = new JsonObject();
            for (Map.Entry<DataComponentType<?>, Object> entry : patch.values.entrySet()) {
                DataResult<JsonElement> json = encode(entry.getKey(), entry.getValue());
                // Components without a codec only live in memory, as in the game.
                if (json == null) continue;
                if (!json.isSuccess()) return json;
                object.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())), json.getOrThrow());
            }
            return DataResult.success(object);
        }

        @SuppressWarnings("unchecked")
        private static <T> DataResult<JsonElement> encode(DataComponentType<T> type, Object value) {
            return type.codec() == null ? null : type.codec().encodeStart((T) value);
        }
    };

    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** The set components, type to value. */
    public Map<DataComponentType<?>, Object> values() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
