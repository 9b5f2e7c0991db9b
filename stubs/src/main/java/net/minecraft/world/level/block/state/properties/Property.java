// Stand-in for the game's block state properties, holding only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public abstract List<T> getPossibleValues();

    /** Parses a value as written in data, e.g. "north" or "true". */
    public abstract Optional<T> getValue(String text);

    /** The value as written in data. */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
