// Stand-in for DataFixerUpper, holding only what this mod calls (and what the stand-in's codecs need).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Decodes a value from some fields of a gson {@link JsonObject} and writes it back as fields, so
 * several map codecs can share one object (records, dispatched types).
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject map);

    /** Adds this value's fields to {@code map} and returns it. */
    public abstract DataResult<JsonObject> encode(A value, JsonObject map);

    /** One field of a record, read back from the record by {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The codec of a whole JSON object holding these fields. */
    public Codec<A> codec() {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                return json instanceof JsonObject map ? decode(map) : DataResult.error(() -> "Not a map: " + json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return encode(value, new JsonObject()).map(map -> map);
            }
        };
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return make(map -> decode(map).map(to), (value, map) -> encode(from.apply(value), map));
    }

    /** The check runs after decoding and before encoding. */
    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return make(map -> decode(map).flatMap(check),
                (value, map) -> check.apply(value).flatMap(checked -> encode(checked, map)));
    }

    static <A> MapCodec<A> make(Function<JsonObject, DataResult<A>> decode,
            BiFunction<A, JsonObject, DataResult<JsonObject>> encode) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject map) {
                return decode.apply(map);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject map) {
                return encode.apply(value, map);
            }
        };
    }
}
