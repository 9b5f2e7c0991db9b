// Stand-in for the game's IdMapper, holding only what this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Gives each value a number, in the order they are added. */
public class IdMapper<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        if (ids.putIfAbsent(value, values.size()) == null) values.add(value);
    }

    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }
}
