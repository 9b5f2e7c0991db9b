// Stand-in for DataFixerUpper, holding only what this mod calls (and what the stand-in's codecs need).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The outcome of decoding or encoding: a value, or an error message. No partial results.
 */
public final class DataResult<R> {
    private final boolean success;
    private final R value;
    private final Supplier<String> message;

    private DataResult(boolean success, R value, Supplier<String> message) {
        this.success = success;
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(true, value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public Optional<R> result() {
        return success ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error, empty on success. */
    public Optional<Error> error() {
        return success ? Optional.empty() : Optional.of(new Error(message.get()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (success) action.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error> action) {
        if (!success) action.accept(new Error(message.get()));
        return this;
    }

    /** The value, or an IllegalStateException carrying the error message. */
    public R getOrThrow() {
        if (!success) throw new IllegalStateException(message.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return success ? success(function.apply(value)) : error(message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> function) {
        return success ? (DataResult<T>) function.apply(value) : error(message);
    }

    /** Why decoding or encoding failed. */
    public record Error(String message) {}

    @Override
    public String toString() {
        return success ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]";
    }
}
