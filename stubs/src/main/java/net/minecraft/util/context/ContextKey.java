// Stand-in for the game's ContextKey, holding only what this mod calls.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** A typed key for data carried in a render state; keys compare by identity. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
