// Stand-in for NeoForge's ModelProperty, holding only what this mod calls.
package net.neoforged.neoforge.model.data;

/** A key of model data. */
public final class ModelProperty<T> {
}
