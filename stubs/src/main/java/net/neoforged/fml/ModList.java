// Stand-in for FML's ModList, holding only what this mod calls.
package net.neoforged.fml;

import java.util.Set;

/** The mods that are present. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final java.util.Set<String> loaded = new java.util.HashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The loader adds each mod it finds. */
    public void add(String modId) {
        loaded.add(modId);
    }
}
