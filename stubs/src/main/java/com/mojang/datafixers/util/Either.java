// Stand-in for DataFixerUpper, holding only what this mod calls (and what the stand-in's codecs need).
package com.mojang.datafixers.util;

import java.util.function.Function;

/**
 * A value of one of two types, as {@code Codec.either} decodes it.
 */
public final class Either<L, R> {
    private final boolean isLeft;
    private final Object value;

    private Either(boolean isLeft, Object value) {
        this.isLeft = isLeft;
        this.value = value;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(true, value);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(false, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T map(Function<? super L, ? extends T> left, Function<? super R, ? extends T> right) {
        return isLeft ? left.apply((L) value) : right.apply((R) value);
    }

    @Override
    public String toString() {
        return (isLeft ? "Left[" : "Right[") + value + "]";
    }
}
