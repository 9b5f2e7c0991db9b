// Stand-in for the game's HolderLookup, holding only what this mod calls.
package net.minecraft.core;

/** Access to the registries while saving and loading; the stand-in has one set of them. */
public interface HolderLookup {
    /** The registries of a level or a connection. */
    interface Provider {
        Provider BUILT_IN = new Provider() {};
    }
}
