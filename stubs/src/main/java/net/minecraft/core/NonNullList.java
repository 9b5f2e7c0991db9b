// Stand-in for the game: holds only what this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** A fixed-size list that refuses nulls; empty places hold a default value. */
public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;

    protected NonNullList(Object[] items) { this.items = items; }

    /** A list of the given size, every place holding {@code fill}. */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, Objects.requireNonNull(fill));
        return new NonNullList<>(items);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) { return (E) items[index]; }

    @Override
    public E set(int index, E value) {
        E old = get(index);
        items[index] = Objects.requireNonNull(value);
        return old;
    }

    @Override
    public int size() { return items.length; }
}
