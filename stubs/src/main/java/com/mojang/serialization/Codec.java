// Stand-in for DataFixerUpper, holding only what this mod calls (and what the stand-in's codecs need).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Decodes a value from a gson {@link JsonElement} and encodes it back. {@link #parse} and
 * {@link #encodeStart} are the stand-in's entry points; everything else builds codecs.
 */
public interface Codec<A> {
    /**
     * The stub decodes only from a gson JsonElement, whereas DataFixerUpper's Codec.parse also
     * takes a DynamicOps and works with any format.
     */
    DataResult<A> parse(JsonElement json);

    /**
     * The stub encodes only to a gson JsonElement, whereas the library's encodeStart takes a
     * DynamicOps naming the target format.
     */
    DataResult<JsonElement> encodeStart(A value);

    // Primitives are strict about the JSON kind, so an int 3 is not a boolean and not a string:
    // the mod's alternatives (string | bool | int) rely on that.
    Codec<String> STRING = make(j -> j instanceof JsonPrimitive p && p.isString()
            ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + j),
            value -> DataResult.success(new JsonPrimitive(value)));
    Codec<Boolean> BOOL = make(j -> j instanceof JsonPrimitive p && p.isBoolean()
            ? DataResult.success(p.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + j),
            value -> DataResult.success(new JsonPrimitive(value)));
    /** The JSON itself, for stand-in types that keep raw JSON. */
    Codec<JsonElement> PASSTHROUGH = make(DataResult::success, DataResult::success);
    Codec<Integer> INT = number(Number::intValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);

    static Codec<Integer> intRange(int min, int max) {
        return range(INT, min, max);
    }

    static Codec<Float> floatRange(float min, float max) {
        return range(FLOAT, min, max);
    }

    static Codec<Double> doubleRange(double min, double max) {
        return range(DOUBLE, min, max);
    }

    /** A JSON object whose keys decode with {@code keys} (as JSON strings) and values with {@code values}. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return make(j -> {
            if (!(j instanceof JsonObject object)) return DataResult.error(() -> "Not a map: " + j);
            Map<K, V> map = new LinkedHashMap<>();
            // At the first key or value that fails, the whole map is an error with no partial
            // result, whereas the library's map codecs keep a partial map alongside the error.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                DataResult<K> key = keys.parse(new JsonPrimitive(entry.getKey()));
                if (!key.isSuccess()) return DataResult.error(() -> key.error().get().message());
                DataResult<V> value = values.parse(entry.getValue());
                if (!value.isSuccess()) return DataResult.error(() -> value.error().get().message());
                map.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(map));
        }, map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                DataResult<JsonElement> key = keys.encodeStart(entry.getKey());
                if (!key.isSuccess()) return key;
                if (!(key.getOrThrow() instanceof JsonPrimitive p && p.isString()))
                    return DataResult.error(() -> "Map key is not a string: " + key.getOrThrow());
                DataResult<JsonElement> value = values.encodeStart(entry.getValue());
                if (!value.isSuccess()) return value;
                object.add(p.getAsString(), value.getOrThrow());
            }
            return DataResult.success(object);
        });
    }

    /** Tries {@code left} first, then {@code right}. */
    static <L, R> Codec<Either<L, R>> either(Codec<L> left, Codec<R> right) {
        return make(j -> firstOf(left.parse(j).map(Either::<L, R>left),
                () -> right.parse(j).map(Either::<L, R>right)), either -> either.map(left::encodeStart, right::encodeStart));
    }

    /** Decodes with {@code primary}, else with {@code alternative}; always encodes with {@code primary}. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return make(j -> firstOf(primary.parse(j), () -> alternative.parse(j).map(v -> (T) v)), primary::encodeStart);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.make(map -> {
            JsonElement json = map.get(name);
            return json == null ? DataResult.error(() -> "No key " + name + " in " + map) : parse(json);
        }, (value, map) -> encodeStart(value).map(json -> put(map, name, json)));
    }

    /** Absent (or null) gives empty; a present value that fails to decode is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.make(map -> {
            JsonElement json = map.get(name);
            return json == null || json instanceof JsonNull
                    ? DataResult.success(Optional.empty()) : parse(json).map(Optional::of);
        }, (value, map) -> value.isEmpty() ? DataResult.success(map)
                : encodeStart(value.get()).map(json -> put(map, name, json)));
    }

    /** Like {@link #optionalFieldOf(String)}; the default is left out when encoding. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    default Codec<List<A>> listOf(int min, int max) {
        String range = ", expected range [" + min + "-" + max + "]";
        Function<List<A>, DataResult<List<A>>> size = list -> list.size() < min
                ? DataResult.error(() -> "List too short: " + list.size() + range)
                : list.size() > max ? DataResult.error(() -> "List too long: " + list.size() + range) : DataResult.success(list);
        return Codec.<List<A>>make(j -> {
            if (!(j instanceof JsonArray array)) return DataResult.error(() -> "Not a list: " + j);
            List<A> list = new ArrayList<>();
            // At the first element that fails, only that element's error comes back with no
            // partial list, whereas the library's list codec goes through every element and keeps
            // a partial result.
            for (JsonElement element : array) {
                DataResult<A> value = parse(element);
                if (!value.isSuccess()) return DataResult.error(() -> value.error().get().message());
                list.add(value.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableList(list));
        }, list -> {
            JsonArray array = new JsonArray();
            for (A value : list) {
                DataResult<JsonElement> json = encodeStart(value);
                if (!json.isSuccess()) return json;
                array.add(json.getOrThrow());
            }
            return DataResult.success(array);
        }).validate(size);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return make(j -> parse(j).map(to), value -> encodeStart(from.apply(value)));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<? extends B>> to,
            Function<? super B, ? extends A> from) {
        return make(j -> parse(j).flatMap(to), value -> encodeStart(from.apply(value)));
    }

    /** The check runs after decoding and before encoding. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return make(j -> parse(j).flatMap(check), value -> check.apply(value).flatMap(this::encodeStart));
    }

    /**
     * A JSON object whose {@code typeKey} field, decoded with this codec, picks the map codec that
     * reads the rest of the object's fields.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> partialDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
            Function<? super A, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        return make(j -> {
            if (!(j instanceof JsonObject map)) return DataResult.error(() -> "Not a map: " + j);
            JsonElement key = map.get(typeKey);
            if (key == null) return DataResult.error(() -> "No key " + typeKey + " in " + map);
            return parse(key).flatMap(codec).flatMap(found -> found.decode(map).map(value -> (E) value));
        }, value -> type.apply(value).flatMap(key -> codec.apply(key).flatMap(found -> encodeStart(key)
                .flatMap(json -> ((MapCodec<E>) found).encode(value, put(new JsonObject(), typeKey, json))))));
    }

    private static <A> Codec<A> make(Function<JsonElement, DataResult<A>> decode,
            Function<A, DataResult<? extends JsonElement>> encode) {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                return decode.apply(json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return encode.apply(value).map(json -> json);
            }
        };
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return make(j -> j instanceof JsonPrimitive p && p.isNumber()
                ? DataResult.success(convert.apply(p.getAsNumber())) : DataResult.error(() -> "Not a number: " + j),
                value -> DataResult.success(new JsonPrimitive(value)));
    }

    private static <N extends Number & Comparable<N>> Codec<N> range(Codec<N> codec, N min, N max) {
        return codec.validate(value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    private static <T> DataResult<T> firstOf(DataResult<T> first, Supplier<DataResult<T>> second) {
        if (first.isSuccess()) return first;
        DataResult<T> other = second.get();
        return other.isSuccess() ? other : DataResult.error(() -> "Failed to parse either. First: "
                + first.error().get().message() + "; Second: " + other.error().get().message());
    }

    private static JsonObject put(JsonObject map, String name, JsonElement json) {
        map.add(name, json);
        return map;
    }
}
