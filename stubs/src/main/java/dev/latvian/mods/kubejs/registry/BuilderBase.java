// Stand-in for KubeJS's registry object builder, holding only what this mod calls.
package dev.latvian.mods.kubejs.registry;

import net.minecraft.resources.Identifier;

/** What a startup script configures; {@link #createObject()} makes the entry registered under {@link #id}. */
public abstract class BuilderBase<T> {
    public final Identifier id;

    protected BuilderBase(Identifier id) {
        this.id = id;
    }

    public abstract T createObject();
}
