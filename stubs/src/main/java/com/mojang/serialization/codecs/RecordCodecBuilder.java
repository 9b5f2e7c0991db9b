// Stand-in for DataFixerUpper, holding only what this mod calls (and what the stand-in's codecs need).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record ({@link MapCodec#forGetter}), or a whole record once a group of fields is
 * applied to its constructor. Fields decode in order and the first error wins.
 */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance()).codec;
    }

    private DataResult<JsonObject> encodeFrom(O value, JsonObject map) {
        return codec.encode(getter.apply(value), map);
    }

    /**
     * Groups one to fourteen fields of a record. It names no record type: the record type comes
     * from the getters, so a builder used as a receiver (with .validate or .xmap after it) still
     * knows its record.
     */
    public static final class Instance {
        public <O, A> Product<O, Function<A, O>> group(RecordCodecBuilder<O, A> a) {
            return new Product<>(List.of(a), (fn, v) -> fn.apply((A) v[0]));
        }

        public <O, A, B> Product<O, BiFunction<A, B, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b) {
            return new Product<>(List.of(a, b), (fn, v) -> fn.apply((A) v[0], (B) v[1]));
        }

        public <O, A, B, C> Product<O, F3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c) {
            return new Product<>(List.of(a, b, c), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2]));
        }

        public <O, A, B, C, D> Product<O, F4<A, B, C, D, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new Product<>(List.of(a, b, c, d), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }

        public <O, A, B, C, D, E> Product<O, F5<A, B, C, D, E, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e) {
            return new Product<>(List.of(a, b, c, d, e), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3],
                    (E) v[4]));
        }

        public <O, A, B, C, D, E, F> Product<O, F6<A, B, C, D, E, F, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) {
            return new Product<>(List.of(a, b, c, d, e, f), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2],
                    (D) v[3], (E) v[4], (F) v[5]));
        }

        public <O, A, B, C, D, E, F, G> Product<O, F7<A, B, C, D, E, F, G, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g) {
            return new Product<>(List.of(a, b, c, d, e, f, g), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2],
                    (D) v[3], (E) v[4], (F) v[5], (G) v[6]));
        }

        public <O, A, B, C, D, E, F, G, H> Product<O, F8<A, B, C, D, E, F, G, H, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h), (fn, v) -> fn.apply((A) v[0], (B) v[1], (C) v[2],
                    (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7]));
        }

        public <O, A, B, C, D, E, F, G, H, I> Product<O, F9<A, B, C, D, E, F, G, H, I, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i), (fn, v) -> fn.apply((A) v[0], (B) v[1],
                    (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8]));
        }

        public <O, A, B, C, D, E, F, G, H, I, J> Product<O, F10<A, B, C, D, E, F, G, H, I, J, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i, j), (fn, v) -> fn.apply((A) v[0], (B) v[1],
                    (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9]));
        }

        public <O, A, B, C, D, E, F, G, H, I, J, K> Product<O, F11<A, B, C, D, E, F, G, H, I, J, K, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i, j, k), (fn, v) -> fn.apply((A) v[0], (B) v[1],
                    (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10]));
        }

        public <O, A, B, C, D, E, F, G, H, I, J, K, L> Product<O, F12<A, B, C, D, E, F, G, H, I, J, K, L, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l), (fn, v) -> fn.apply((A) v[0],
                    (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9],
                    (K) v[10], (L) v[11]));
        }

        public <O, A, B, C, D, E, F, G, H, I, J, K, L, M> Product<O, F13<A, B, C, D, E, F, G, H, I, J, K, L, M, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l,
                RecordCodecBuilder<O, M> m) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l, m), (fn, v) -> fn.apply((A) v[0],
                    (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9],
                    (K) v[10], (L) v[11], (M) v[12]));
        }

        /**
         * DFU's Instance.group goes on to sixteen fields, but this stub ends at fourteen, so a
         * record of fifteen or sixteen fields has no overload to compile against here.
         */
        public <O, A, B, C, D, E, F, G, H, I, J, K, L, M, N> Product<O, F14<A, B, C, D, E, F, G, H, I, J, K, L, M, N, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f,
                RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i,
                RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l,
                RecordCodecBuilder<O, M> m, RecordCodecBuilder<O, N> n) {
            return new Product<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l, m, n), (fn, v) -> fn.apply((A) v[0],
                    (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9],
                    (K) v[10], (L) v[11], (M) v[12], (N) v[13]));
        }
    }

    /** A group of fields waiting for the function that makes the record from their values. */
    public static final class Product<O, G> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        // Spreads the decoded values over the arguments of a function of the group's arity.
        private final BiFunction<G, Object[], O> call;

        Product(List<RecordCodecBuilder<O, ?>> fields, BiFunction<G, Object[], O> call) {
            this.fields = fields;
            this.call = call;
        }

        /**
         * The instance argument is ignored here, while in DFU the applicative instance is what
         * joins the field codecs into one, so this stub builds the record codec from the fields
         * alone.
         */
        public RecordCodecBuilder<O, O> apply(Instance instance, G function) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public DataResult<O> decode(JsonObject map) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        // Every field reads from the same object, and a failed field ends decoding
                        // at once; DFU would still decode the remaining fields and join their
                        // error messages, so errors after the first never show in this stub.
                        DataResult<?> value = fields.get(i).codec.decode(map);
                        if (!value.isSuccess()) return DataResult.error(() -> value.error().get().message());
                        values[i] = value.getOrThrow();
                    }
                    return DataResult.success(call.apply(function, values));
                }

                @Override
                public DataResult<JsonObject> encode(O value, JsonObject map) {
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        DataResult<JsonObject> done = field.encodeFrom(value, map);
                        if (!done.isSuccess()) return done;
                    }
                    return DataResult.success(map);
                }
            }, Function.identity());
        }
    }

    /** Functions of three to fourteen field values, for {@link Product#apply}. */
    public interface F3<A, B, C, O> { O apply(A a, B b, C c); }
    public interface F4<A, B, C, D, O> { O apply(A a, B b, C c, D d); }
    public interface F5<A, B, C, D, E, O> { O apply(A a, B b, C c, D d, E e); }
    public interface F6<A, B, C, D, E, F, O> { O apply(A a, B b, C c, D d, E e, F f); }
    public interface F7<A, B, C, D, E, F, G, O> { O apply(A a, B b, C c, D d, E e, F f, G g); }
    public interface F8<A, B, C, D, E, F, G, H, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h); }
    public interface F9<A, B, C, D, E, F, G, H, I, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }
    public interface F10<A, B, C, D, E, F, G, H, I, J, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h, I i,
            J j); }
    public interface F11<A, B, C, D, E, F, G, H, I, J, K, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h, I i,
            J j, K k); }
    public interface F12<A, B, C, D, E, F, G, H, I, J, K, L, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h,
            I i, J j, K k, L l); }
    public interface F13<A, B, C, D, E, F, G, H, I, J, K, L, M, O> { O apply(A a, B b, C c, D d, E e, F f, G g, H h,
            I i, J j, K k, L l, M m); }
    public interface F14<A, B, C, D, E, F, G, H, I, J, K, L, M, N, O> { O apply(A a, B b, C c, D d, E e, F f, G g,
            H h, I i, J j, K k, L l, M m, N n); }
}
