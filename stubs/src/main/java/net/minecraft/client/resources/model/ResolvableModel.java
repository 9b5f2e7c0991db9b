// Stand-in for the game's ResolvableModel, holding only what this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** A model that names the other models it is built from, so they are loaded before baking. */
public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    /** Takes the models a model depends on. */
    interface Resolver {
        void markDependency(Identifier model);
    }
}
